/*
 * Tests WorkItemIdStore's per-process-instance lists of work item ids: first-in first-out
 * retrieval, the contains check, copies that share nothing with the store, and a race where two
 * threads make the first put for the same new key.
 */
package com.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

//WorkItemIdStore はシングルトンなので、テストごとに他と重ならない processInstanceId を使う
public class WorkItemIdStoreTest {

	private final WorkItemIdStore store = WorkItemIdStore.getInstance();

	@Test
	public void idsComeBackFirstInFirstOutPerProcessInstance() {
		store.put(1001, 11);
		store.put(1002, 21);
		store.put(1001, 12);
		store.put(1001, 13);
		assertEquals(11, store.getAndRemoveOneWorkItemId(1001));
		assertEquals(12, store.getAndRemoveOneWorkItemId(1001));
		// The expected value is 13L, not 13, because the list holds Long, and Arrays.asList(13)
		// would hold an Integer that never equals a Long.
		assertEquals(Arrays.asList(13L), store.getWorkItemListCopy(1001));
		assertEquals(Arrays.asList(21L), store.getWorkItemListCopy(1002));
	}

	@Test
	public void containsWorkItemIdIsFalseWhenNeverStoredOrAllTaken() {
		assertFalse(store.containsWorkItemId(2001));
		store.put(2002, 1);
		assertTrue(store.containsWorkItemId(2002));
		store.getAndRemoveOneWorkItemId(2002);
		assertFalse(store.containsWorkItemId(2002));
	}

	@Test
	public void getWorkItemListCopyIsNotShared() {
		store.put(3001, 1);
		List<Long> copy = store.getWorkItemListCopy(3001);
		copy.add(2L);
		store.put(3001, 3);
		// The copy keeps the 2 added to it but not the later 3, while the store sees 3 but not 2.
		assertEquals(Arrays.asList(1L, 2L), copy);
		assertEquals(Arrays.asList(1L, 3L), store.getWorkItemListCopy(3001));
	}

	//2つのスレッドが同じ新しい processInstanceId に同時に put しても、id が失われないこと
	@Test
	public void putKeepsBothIdsWhenTwoThreadsPutTheFirstIdTogether() throws Exception {
		final long firstProcessInstanceId = 1000000;
		final int rounds = 20000;
		AtomicInteger arrived = new AtomicInteger();
		Thread[] threads = new Thread[2];
		for(int t = 0; t < threads.length; t++){
			final long workItemId = t;
			threads[t] = new Thread(() -> {
				for(int round = 0; round < rounds; round++){
					//もう一方のスレッドが来るまで待ち、同時に put する
					arrived.incrementAndGet();
					// This is an empty spin: in round 5 each thread waits until the counter
					// reaches 12, so both threads put into key 1000005 at nearly the same moment.
					while(arrived.get() < 2 * (round + 1)){
					}
					store.put(firstProcessInstanceId + round, workItemId);
				}
			});
			threads[t].start();
		}
		for(Thread thread : threads){
			thread.join();
		}
		int lost = 0;
		for(int round = 0; round < rounds; round++){
			// Each key should end with two ids, 0 and 1, so any shortfall counts as lost.
			lost += 2 - store.getWorkItemListCopy(firstProcessInstanceId + round).size();
		}
		assertEquals("ids lost", 0, lost);
	}

}
