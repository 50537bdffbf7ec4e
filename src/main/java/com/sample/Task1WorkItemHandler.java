/*
 * Handles the Task1 work item by logging it and recording its id under its process instance in
 * WorkItemIdStore; the task stays pending until ProcessMain's loop completes it by that id.
 */
package com.sample;

import org.drools.runtime.process.WorkItem;
import org.drools.runtime.process.WorkItemHandler;
import org.drools.runtime.process.WorkItemManager;

public class Task1WorkItemHandler implements WorkItemHandler {

	//WorkItem は完了させず、id を WorkItemIdStore に保管するだけにする
	@Override
	public void executeWorkItem(WorkItem workItem, WorkItemManager manager) {
		System.out.println("executeWorkItem : name = " + workItem.getName() + ", id = " + workItem.getId());
		WorkItemIdStore.getInstance().put(workItem.getProcessInstanceId(), workItem.getId());
	}

	@Override
	public void abortWorkItem(WorkItem workItem, WorkItemManager manager) {
		// Abort only logs, and any id already stored for the item is left in the store.
		System.out.println("abortWorkItem : " + workItem.getId());
	}

}
