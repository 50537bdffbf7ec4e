/*
 * Keeps one shared queue of pending work item ids per process instance id. Handlers append with
 * put, and the driver checks containsWorkItemId and then takes the oldest id with
 * getAndRemoveOneWorkItemId.
 */
package com.sample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

//workItem の id は、Manager の completeWorkItem() メソッドを呼ぶ際に必要になる。
//シングルトンとし、全プロセスのworkItemIdを保持するというストレージの役割を持たせてみた。
public class WorkItemIdStore {

	private static final WorkItemIdStore instance = new WorkItemIdStore();
	
	// key) processInstanceId ==> 各Processを識別するID値　⇛　ひとつのProcessにたくさんのTaskが含まれる
	// value) work item id ==> 各WorkItemを識別するID値　⇛　ひとつのProcessに含まれる各taskが保有する　複数持ってる!
	private Map<Long, List<Long>> store;
	
	private WorkItemIdStore(){
		//並行実行安全にする。
		this.store = new ConcurrentHashMap<>();
	}
	
	public static WorkItemIdStore getInstance(){
		return instance;
	}
	
	public void put(long processInstanceId, long workItemId){
		// putIfAbsent makes racing first puts for one process share one list; a new list is built
		// on each call but is dropped when one already exists.
		store.putIfAbsent(processInstanceId, new CopyOnWriteArrayList<Long>());
		List<Long> workItemIdList = store.get(processInstanceId);
		workItemIdList.add(workItemId);
	}
	
	public List<Long> getWorkItemListCopy(long processInstanceId){
		List<Long> workItemIdList = store.get(processInstanceId);
		// An unknown process id gives a null list, so this copy throws NullPointerException.
		return new ArrayList<Long>(workItemIdList);
	}


	public long getAndRemoveOneWorkItemId(long processInstanceId){
		List<Long> workItemIdList = store.get(processInstanceId);
		// Removes index 0, the oldest id. An unknown id throws NullPointerException and an empty
		// list throws IndexOutOfBoundsException, so callers check containsWorkItemId first.
		return workItemIdList.remove(0);		
	}
	
	
	public boolean containsWorkItemId(long processInstanceId){
		if(!store.containsKey(processInstanceId)){
			return false;
		}
		List<Long> workItemIdList = store.get(processInstanceId);
		// Drained lists stay in the map, so a finished process keeps its key and this emptiness
		// check decides.
		return !workItemIdList.isEmpty();
	}
	

}
