package pc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A convention is adopted to annotate any type or package to indicate
 * the copyright notice.  Users can access this annotation in the same
 * way as for any other annotation.  In addition, this annotation gives
 * access to tools such as the javadoc program.
 */
@Copyright
@Documented
@Target({ElementType.TYPE, ElementType.PACKAGE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Copyright {
	
	// Fields in an annotation type are implicitly public static final. Because this string is
	// joined only from literals, it is a compile-time constant, which Java requires for a value
	// used as an element default.
	String defaultNotice =
		"Copyright (c) 2011 Alex Morgan. All rights reserved.\n\n" +
		" Redistribution and use in source and binary forms, with or without\n" +
		" modification, are permitted provided that the following conditions are met:\n\n" +
		"    1. Redistributions of source code must retain the above copyright notice,\n" +
		"       this list of conditions and the following disclaimer.\n\n" +
		"    2. Redistributions in binary form must reproduce the above copyright\n" +
		"       notice, this list of conditions and the following disclaimer in the\n" +
		"       documentation and/or other materials provided with the distribution.\n\n" +
		" THIS SOFTWARE IS PROVIDED BY ALEX MORGAN \"AS IS\" AND ANY EXPRESS OR\n" +
		" IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF\n" +
		" MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO\n" +
		" EVENT SHALL ALEX MORGAN OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT,\n" +
		" INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES\n" +
		" (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES;\n" +
		" LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND\n" +
		" ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT\n" +
		" (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF\n" +
		" THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.\n\n" +
		" The views and conclusions contained in the software and documentation are\n" +
		" those of the author and should not be interpreted as representing official\n" +
		" policies, either expressed or implied, of Alex Morgan.";

	String value() default defaultNotice;
}
