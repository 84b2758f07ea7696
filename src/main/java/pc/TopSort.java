package pc;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class can be used to perform topological sorts of objects. The objects
 * to be sorted are referenced by integer keys, but the object itself is
 * irrelevant to the sort.
 *
 *
 */
@Copyright
public class TopSort {

	/**
	 * A map from objects to entities. During construction, an object keys map
	 * to entities if and only if an addObject or addConstraint call for the key
	 * has occurred.
	 */
	private Map<Integer, Entity> objectToEntity;

	/**
	 * A sortable entity has a predecessor set and an outgoing valence. An
	 * entity is ready for topological sort if and only if its outgoing valence
	 * is zero.
	 */
	private class Entity {
		/**
		 * The entity represents this object.
		 */
		public int object;

		/**
		 * The predecessors of this entity consist of all entities that must be
		 * sorted earlier than this entity.
		 */
		public Set<Entity> predecessors = null;

		/**
		 * The outgoing valence of this entity is equal to the number of
		 * entities not yet placed that must be sorted later than this entity.
		 */
		public int outgoingValence = 0;

		/**
		 * Entities are equal exactly when their keys are equal, so each key has at most one
		 * entity.
		 */
		public Entity(int object) {
			this.object = object;
		}

		@Override
		public boolean equals(Object other) {
			return object == ((Entity) other).object;
		}

		@Override
		public int hashCode() {
			return Integer.hashCode(object);
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			result.append("Sort entity ").append(object).append(" with ").append(outgoingValence)
					.append(" outgoing edges >");
			if (predecessors != null) {
				for (Entity link : predecessors) {
					result.append(' ').append(link.object);
				}
			}
			return result.toString();
		}
	}

	/**
	 * Whether the sort method has been called.
	 */
	private boolean sortWasCalled = false;

	/**
	 * The sorted entities, last first, or null if there is no sort.
	 */
	private Entity[] reverseOrder = null;

	/**
	 * Initializes this sorter
	 */
	public TopSort() {
		objectToEntity = new HashMap<Integer, Entity>();
	}

	/**
	 * @param object
	 *            an object to be sorted.
	 * @throws Exception
	 *             if any methods are called after the call to the sort method.
	 */
	public void addObject(int object) throws Exception {
		if (sortWasCalled || objectToEntity == null) {
			throw new Exception("The TopSort addObject method was called after sorting.");
		}
		if (objectToEntity.get(object) == null) {
			objectToEntity.put(object, new Entity(object));
		}
	}

	/**
	 * Adds either of the supplied objects if it has not yet been added, and
	 * requires prior to be sorted earlier than later.
	 *
	 * @param prior
	 *            an object that must be sorted earlier than later.
	 * @param later
	 *            an object that must be sorted later than prior.
	 * @throws Exception
	 *             if any methods are called after the call to the sort method.
	 */
	public void addConstraint(int prior, int later) throws Exception {
		if (sortWasCalled || objectToEntity == null) {
			throw new Exception("The TopSort addObject method was called after sorting.");
		}
		Entity priorEntity = objectToEntity.get(prior);
		if (priorEntity == null) {
			priorEntity = new Entity(prior);
			objectToEntity.put(prior, priorEntity);
		}
		Entity laterEntity = objectToEntity.get(later);
		if (laterEntity == null) {
			laterEntity = new Entity(later);
			objectToEntity.put(later, laterEntity);
		}
		if (laterEntity.predecessors == null) {
			laterEntity.predecessors = new HashSet<Entity>();
		}
		// A repeated constraint is ignored, so outgoingValence counts distinct successors only.
		if (laterEntity.predecessors.add(priorEntity)) {
			// A constraint from a key to itself keeps that entity's valence above zero, so sort()
			// returns false.
			priorEntity.outgoingValence++;
		}
	}

	/**
	 * @return true if the sort was successful, false if there is no
	 *         topological sort.
	 * @throws Exception
	 *             if the sort method has been called more than once.
	 */
	public boolean sort() throws Exception {
		if (sortWasCalled) {
			throw new Exception("The TopSort sort method was called a second time.");
		}
		sortWasCalled = true;
		Collection<Entity> pending = objectToEntity.values();
		/*
		 * The stack of ready entities can never hold more than the number of
		 * objects.
		 */
		int size = pending.size();
		// Each entity is pushed once, when its valence first reaches zero, so the stack cannot
		// overflow.
		Entity[] stack = new Entity[size];
		int pointer = 0;
		for (Entity entity : pending) {
			if (entity.outgoingValence == 0) {
				stack[pointer] = entity;
				pointer++;
			}
		}
		// Placement starts from entities with no successors, so the last-sorted object is stored
		// first. For example, with 1<2 and 2<3 the array is filled 3, 2, 1.
		reverseOrder = new Entity[size];
		int entityCount = size;
		while (entityCount > 0) {
			// The stack is empty while entities remain only if those entities lie on a cycle.
			if (pointer == 0) {
				/*
				 * There is no topological sort.
				 */
				reverseOrder = null;
				// The map is cleared so that later add calls throw.
				objectToEntity = null;
				return false;
			}
			pointer--;
			Entity entity = stack[pointer];
			reverseOrder[reverseOrder.length - entityCount] = entity;
			if (entity.predecessors != null) {
				for (Entity predecessor : entity.predecessors) {
					predecessor.outgoingValence--;
					if (predecessor.outgoingValence == 0) {
						stack[pointer] = predecessor;
						pointer++;
					}
				}
			}
			entityCount--;
		}
		// With no objects the sort succeeds and getSortedArray() returns an empty array.
		objectToEntity = null;
		return true;
	}

	/**
	 * Calls the method to sort the objects, and then constructs the topological
	 * sort array if successful.
	 *
	 * @return the array of integer keys, or null if there is no sort.
	 * @throws Exception
	 */
	public int[] getSortedArray() throws Exception {
		if (!sortWasCalled) {
			if (!sort()) {
				return null;
			}
		}
		// This is null when a sort was attempted and found a cycle.
		if (reverseOrder == null) {
			return null;
		}
		int limit = reverseOrder.length, result[] = new int[limit];
		for (int i = 0; i < limit; i++) {
			// This reverses the array into earliest-first order.
			result[i] = reverseOrder[limit - 1 - i].object;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("Sorter");
		// After sort() the map is null, so only the order is listed.
		if (objectToEntity != null) {
			result.append(" with these entities:\n");
			for (Entity entity : objectToEntity.values()) {
				result.append(entity).append("\n");
			}
		}
		if (sortWasCalled) {
			result.append(" sort was called");
			if (reverseOrder != null) {
				result.append(" with this reverse order:\n");
				for (Entity entity : reverseOrder) {
					result.append(entity).append("\n");
				}
			}
		}
		return result.toString();
	}
}
