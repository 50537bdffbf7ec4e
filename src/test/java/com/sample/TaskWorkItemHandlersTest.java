/*
 * Drives the fourtasks BPMN2 process in an in-memory session with the four Task handlers
 * registered. It checks through WorkItemIdStore and captured stdout that the handlers leave each
 * work item open. Task1's id is taken from the store and completed by hand to move the process on.
 * The process is then aborted while Task2 is waiting.
 */
package com.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.process.ProcessInstance;
import org.drools.runtime.process.WorkItemManager;
import org.junit.Test;

public class TaskWorkItemHandlersTest {

	@Test
	public void handlersHoldEachTaskOpenAndKeepTheIdWhenAborted() {
		KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
		kbuilder.add(ResourceFactory.newClassPathResource("defaultPackage.fourtasks.bpmn2"), ResourceType.BPMN2);
		StatefulKnowledgeSession ksession = kbuilder.newKnowledgeBase().newStatefulKnowledgeSession();
		WorkItemManager manager = ksession.getWorkItemManager();
		manager.registerWorkItemHandler("Task1", new Task1WorkItemHandler());
		manager.registerWorkItemHandler("Task2", new Task2WorkItemHandler());
		manager.registerWorkItemHandler("Task3", new Task3WorkItemHandler());
		manager.registerWorkItemHandler("Task4", new Task4WorkItemHandler());
		WorkItemIdStore store = WorkItemIdStore.getInstance();
		
		//ハンドラが出力する行で、どの Task の id かを確かめる
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Stdout is swapped before startProcess so the handlers' lines are caught, and the finally
		// block puts it back even when an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			ProcessInstance processInstance = ksession.startProcess("defaultPackage.fourtasks");
			long processInstanceId = processInstance.getId();
			// The process is still active because the Task1 work item stays open until
			// completeWorkItem below.
			assertEquals(ProcessInstance.STATE_ACTIVE, processInstance.getState());
			long task1Id = store.getAndRemoveOneWorkItemId(processInstanceId);
			// Taking Task1's id empties the entry, which shows one id was stored and leaves index
			// 0 for Task2's id.
			assertFalse(store.containsWorkItemId(processInstanceId));
			assertTrue(printed.toString().contains("executeWorkItem : name = Task1, id = " + task1Id));
			
			manager.completeWorkItem(task1Id, null);
			long task2Id = store.getWorkItemListCopy(processInstanceId).get(0);
			assertTrue(printed.toString().contains("executeWorkItem : name = Task2, id = " + task2Id));
			
			ksession.abortProcessInstance(processInstanceId);
			assertTrue(printed.toString().contains("abortWorkItem : " + task2Id));
			// Aborting reaches the handler's abortWorkItem, yet Task2's id stays in the store.
			assertEquals(Arrays.asList(task2Id), store.getWorkItemListCopy(processInstanceId));
		} finally {
			System.setOut(stdout);
		}
	}

}
