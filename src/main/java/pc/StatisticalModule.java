package pc;

import java.io.PrintStream;
import java.util.Random;

/**
 * A statistical module identifies proper pseudo cones at random and estimates
 * the probability that any random connected simplicial complex is a proper
 * pseudo cone. Use this class to generate statistics for a combination of
 * parameters.
 *
 */
@Copyright
public class StatisticalModule {

	/**
	 * Must be set before report(), recordData() or queryResults() is called, since each of them
	 * reads it.
	 */
	private SimplicialUtility utility;

	/**
	 * These counters hold -1 until generateComplexes() resets them to 0, so queryResults() before
	 * a run shows -1 for them.
	 */
	private int simplexCount = -1, maxTrialsPerComplex = -1, disconnectedCount = -1, evenCount = -1, coneCount = -1,
			pcCount = -1, bijectionCount = -1, trialCount = -1, complexCount = -1, complexesGenerated = -1;

	private double bias = -1, biasSd = -1, estimatedPC = -1, estimatedProbBijectionIsPC = -1;

	private Exception exception = null;

	private Random rng;

	/**
	 * This field starts as 'false', but if it is set to 'true' by calling
	 * stopGeneration(), then generateComplexes() will return as soon as
	 * possible.
	 */
	private boolean stopGeneration = false;

	/**
	 *
	 * @param utility
	 *            the utility used to generate the random complexes.
	 * @param complexCount
	 *            the number of random complexes to generate.
	 * @param simplexCount
	 *            the number of simplices each random complex should have.
	 * @param maxTrialsPerComplex
	 *            for each random complex, this is the maximum number of times
	 *            that a random bijection should be tested to determine whether
	 *            it is a proper pseudo cone.
	 * @param random
	 *            the random number generator, or null to use the default.
	 */
	public StatisticalModule(SimplicialUtility utility, int complexCount, int simplexCount, int maxTrialsPerComplex,
			Random random) {
		super();
		this.utility = utility;
		this.complexCount = complexCount;
		this.maxTrialsPerComplex = maxTrialsPerComplex;
		this.simplexCount = simplexCount;
		rng = random != null ? random : new Random();
		complexesGenerated = 0;
	}

	/**
	 * This method generates complexCount simplicial complexes using the
	 * utility's nextSimplicialComplex() method and, for each connected, level
	 * pairable complex that is not a cone, tests random bijections until a
	 * proper pseudo cone is found or maxTrialsPerComplex trials have been
	 * made. Every 1000 complexes the parameters are re-estimated and the
	 * maximum number of trials per complex is reset to the larger of the
	 * initial maximum and the number of trials required so that the
	 * probability of needing more trials is 0.01, when that number is positive.
	 *
	 * @param verbose
	 *            if true, print the maximum number of trials per complex to the
	 *            standard output every 1000 complexes.
	 */
	public void generateComplexes(boolean verbose) {
		// The caller's value is kept so later re-estimates never drop below it. If it was zero or
		// negative, the utility's default holds until the first re-estimate of a positive count.
		int initMaxTrialsPerComplex = maxTrialsPerComplex;
		if (maxTrialsPerComplex <= 0) {
			maxTrialsPerComplex = utility.defaultInitialMaxTrialsPerComplex(simplexCount);
		}
		disconnectedCount = evenCount = coneCount = pcCount = bijectionCount = trialCount = complexesGenerated = 0;
		while (!stopGeneration) {
			// This runs at complex 1000, 2000 and so on, never at 0. It comes before the
			// complexCount check so the last multiple of 1000 is still re-estimated and printed.
			if (complexesGenerated % 1000 == 0) {
				if (complexesGenerated > 900) {
					estimateParameters();
					// No proper pseudo cone yet (-1), or each on its first trial (0), keeps the maximum.
					long required = Math.round(trialsRequiredPerComplex(.01));
					if (required > 0) {
						maxTrialsPerComplex = (int) Math.max(initMaxTrialsPerComplex, required);
					}
				}
				if (verbose) {
					System.out.println("At complex " + complexesGenerated + ", the maximum trials per complex is "
							+ maxTrialsPerComplex);
				}
			}
			if (complexesGenerated >= complexCount) {
				break;
			}
			SimplicialComplex candidate;
			try {
				candidate = utility.nextSimplicialComplex(simplexCount);
				complexesGenerated++;
			} catch (Exception e) {
				// Generation stops without estimating. report() and recordData() then show only
				// the parameters and the exception.
				exception = e;
				return;
			}
			// Connected complexes that are not level pairable are counted nowhere. evenCount is
			// therefore the connected, level pairable complexes.
			if (!candidate.isConnected()) {
				disconnectedCount++;
			} else if (!candidate.isLevelPairable()) {
			} else {
				evenCount++;
				if (candidate.getPeaks() != 0) {
					coneCount++;
				} else {
					PseudoCone pseudoCone = null;
					int trial, trialBijectionCount = 0;
					// trialCount and bijectionCount grow only when a proper pseudo cone is found.
					// Complexes that fail every trial are censored, and estimateParameters()
					// corrects for them.
					for (trial = 1; trial <= maxTrialsPerComplex; trial++) {
						try {
							pseudoCone = new PseudoCone(candidate, rng);
						} catch (Exception e) {
							e.printStackTrace();
							// A construction that throws still uses up a trial.
							continue;
						}
						if (pseudoCone.hasBijection()) {
							trialBijectionCount++;
							if (pseudoCone.isPC()) {
								trialCount += trial;
								bijectionCount += trialBijectionCount;
								pcCount++;
								break;
							}
						}
					}
				}
			}
		}
		estimateParameters();
	}

	private void estimateParameters() {
		// The model treats trials to success as geometric with success probability bias, cut off
		// after maxTrialsPerComplex trials.
		if (maxTrialsPerComplex <= 0 || pcCount <= 0 || trialCount <= 0) {
			bias = biasSd = estimatedPC = estimatedProbBijectionIsPC = 0;
		} else if (pcCount >= trialCount) {
			bias = 1;
			biasSd = 0;
			estimatedPC = pcCount;
			estimatedProbBijectionIsPC = pcCount / (double) bijectionCount;
		} else {
			// This never divides by zero, because each success also counted a bijection, so
			// bijectionCount >= pcCount > 0.
			estimatedProbBijectionIsPC = pcCount / (double) bijectionCount;
			// The Laplace estimate is the starting point. For example, 50 successes in 100 trials
			// gives 51/102 = 0.5.
			bias = (pcCount + 1) / (double) (trialCount + 2);
			double totalTrials = trialCount;
			for (int i = 0; i < 100; i++) {
				// negSampleProb is the chance that a proper pseudo cone shows no success within
				// the cap. With q = 0.5 and cap 10 that is about 0.00098, so 50 observed becomes
				// about 50.05 estimated.
				double q = 1 - bias, negSampleProb = Math.pow(q, maxTrialsPerComplex);
				estimatedPC = pcCount / (1 - negSampleProb);
				// Each missed one is expected to need cap + 1/bias trials, which equals cap + 1 +
				// q/bias.
				double uncountedTrials = (maxTrialsPerComplex + 1 + q / bias) * estimatedPC * negSampleProb;
				totalTrials = trialCount + uncountedTrials;
				double newBias = (estimatedPC + 1) / (totalTrials + 2);
				if (Math.abs(bias - newBias) < 1e-5) {
					break;
				}
				bias = newBias;
			}
			// This is the standard deviation of a Beta(estimatedPC + 1, totalTrials - estimatedPC
			// + 1) posterior.
			biasSd = Math.sqrt((estimatedPC + 1) * (totalTrials - estimatedPC + 1)
					/ ((totalTrials + 2) * (totalTrials + 2) * (totalTrials + 3)));
		}
	}

	/**
	 * @param errorMargin
	 *            the acceptable probability that a proper pseudo cone needs
	 *            more trials than the returned number.
	 * @return the number of trials per complex required for the given
	 *         errorMargin, based on the estimated bias and its standard
	 *         deviation, or -1 if the bias or errorMargin is out of range.
	 */
	public double trialsRequiredPerComplex(double errorMargin) {
		if (bias <= 0 || bias > 1 || errorMargin <= 0 || errorMargin >= 1) {
			return -1;
		}
		// effectiveBias is a failure probability: 1 - bias widened by up to two standard
		// deviations.
		double effectiveBias = 1 - bias + 2 * (1 - Math.pow(1 - bias, 10)) * biasSd, result;
		if (effectiveBias >= 1) {
			result = Math.log(errorMargin) / Math.log(.999);
		} else {
			// This solves effectiveBias^n = errorMargin. For example, with bias 0.5, sd 0 and
			// margin 0.01, it gives about 6.64 trials.
			result = Math.log(errorMargin) / Math.log(effectiveBias);
		}
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public void report(PrintStream out) {
		if (out == null) {
			return;
		}
		out.print("V " + utility.getVertexCapacity() + " L " + utility.getLength() + " M " + simplexCount + " C "
				+ complexCount + " ");
		if (exception != null) {
			out.println("Invalid parameters due to: " + exception);
		} else if (evenCount == 0) {
			out.println("None of the generated simplicial complexes were connected and even.");
		} else if (evenCount == coneCount) {
			out.println("All of the candidate simplicial complexes were cones.");
		} else if (pcCount == 0) {
			out.println("No proper pseudo cones were found.");
		} else {
			double coneProb = (double) coneCount / evenCount;
			double pcProb = estimatedPC / evenCount;
			double otherProb = 1 - coneProb - pcProb;
			// Small negative values from estimation are clamped to 0; larger ones are printed as
			// they are.
			if (otherProb < 0 && otherProb > -0.1) {
				otherProb = 0;
			}
			out.printf(
					"pc prob=%1.4f (%1.1f/%1d) cone prob=%1.3f other prob=%1.3f bias=%1.4f pc count=%1d max trials per complex=%1d precedence order prob=%1.3f\n",
					pcProb, estimatedPC, evenCount, coneProb, otherProb, bias, pcCount, maxTrialsPerComplex,
					estimatedProbBijectionIsPC);
		}
	}

	/**
	 * Rows have 3, 6, 7 or 17 columns, depending on how far the run got.
	 */
	public void recordData(PrintStream out) {
		final char comma = ',';
		try {
			if (out == null) {
				return;
			}
			out.print(utility.getVertexCapacity());
			out.print(comma);
			out.print(utility.getLength());
			out.print(comma);
			out.print(simplexCount);
			if (exception != null) {
				return;
			}
			out.print(comma);
			out.print(disconnectedCount);
			out.print(comma);
			out.print(evenCount);
			out.print(comma);
			out.print(coneCount);
			if (evenCount == 0 || evenCount == coneCount) {
				return;
			}
			out.print(comma);
			out.print(pcCount);
			if (pcCount == 0) {
				return;
			}
			double coneProb = (double) coneCount / evenCount;
			double pcProb = estimatedPC / evenCount;
			double otherProb = 1 - coneProb - pcProb;
			if (otherProb < 0 && otherProb > -0.1) {
				otherProb = 0;
			}
			out.print(comma);
			out.print(coneProb);
			out.print(comma);
			out.print(pcProb);
			out.print(comma);
			out.print(otherProb);
			out.print(comma);
			out.print(trialCount);
			out.print(comma);
			out.print(bias);
			out.print(comma);
			out.print(estimatedPC);
			out.print(comma);
			out.print(maxTrialsPerComplex);
			out.print(comma);
			out.print(bijectionCount);
			out.print(comma);
			out.print(estimatedProbBijectionIsPC);
			out.print(comma);
			out.print(complexCount);
		} finally {
			// Every row ends with a newline, including rows cut short by an early return.
			if (out != null) {
				out.print('\n');
			}
		}
	}

	public int[] queryResults() {
		int result[] = new int[10];
		result[0] = utility.getVertexCapacity();
		result[1] = utility.getLength();
		result[2] = simplexCount;
		result[3] = disconnectedCount;
		result[4] = evenCount;
		result[5] = coneCount;
		result[6] = pcCount;
		result[7] = maxTrialsPerComplex;
		result[8] = complexCount;
		result[9] = complexesGenerated;
		return result;
	}

	/**
	 * Requests that generateComplexes() return as soon as possible.
	 */
	public void stopGeneration() {
		stopGeneration = true;
	}
}
