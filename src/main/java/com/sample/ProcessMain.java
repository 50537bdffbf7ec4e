/*
 * Starts the embedded H2 server, the data source and the task service, builds a knowledge base
 * from a BPMN2 classpath resource, and opens a session with four work item handlers registered. It
 * then starts one process instance and drives it to the end itself. It repeatedly takes a recorded
 * work item id from WorkItemIdStore and completes it; a completion can let the engine reach the
 * next task, whose handler records a new id, so the loop runs until no pending id remains.
 */
package com.sample;

import org.drools.KnowledgeBase;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.process.ProcessInstance;
import org.jbpm.test.JBPMHelper;

public class ProcessMain {

	public static final void main(String[] args) throws Exception {
		//inner h2 db の起動 & drools TaskService の起動
		startUp();
		//drools 関係のセットアップ
		KnowledgeBase kbase = readKnowledgeBase();
		StatefulKnowledgeSession ksession = JBPMHelper.newStatefulKnowledgeSession(kbase);
		// Each handler is registered under the work item name that the process's task nodes use,
		// so the engine dispatches each task to its matching handler.
		ksession.getWorkItemManager().registerWorkItemHandler("Task1", new Task1WorkItemHandler());
		ksession.getWorkItemManager().registerWorkItemHandler("Task2", new Task2WorkItemHandler());
		ksession.getWorkItemManager().registerWorkItemHandler("Task3", new Task3WorkItemHandler());
		ksession.getWorkItemManager().registerWorkItemHandler("Task4", new Task4WorkItemHandler());
		
		System.out.println("Starting a process...");
		// The handlers run during this call, so the first task's id is already in the store when
		// the loop below checks it.
		ProcessInstance processInstance = ksession.startProcess("defaultPackage.fourtasks");
		long processInstanceId = processInstance.getId();
		
		//保管されている WorkItem がなくなるまで、無条件に処理を終えた扱いにする
		while(WorkItemIdStore.getInstance().containsWorkItemId(processInstanceId)){
			// Ids come out oldest first for this process instance only.
			long workItemId = WorkItemIdStore.getInstance().getAndRemoveOneWorkItemId(processInstanceId);
			System.out.println("Completing workItem : " + workItemId);
			// A null result map passes no output data back to the process.
			ksession.getWorkItemManager().completeWorkItem(workItemId, null);
		}
		
		System.out.println("Process finished");
		System.exit(0);
	}
	
	//xxxx.bpmn2 ファイルからKnowledgeBaseを作成して返す
	private static KnowledgeBase readKnowledgeBase() throws Exception {
		KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
		// The resource name is resolved on the classpath and parsed as BPMN2.
		kbuilder.add(ResourceFactory.newClassPathResource("defaultPackage.fourtasks.bpmn2"), ResourceType.BPMN2);
		return kbuilder.newKnowledgeBase();
	}
	
	private static void startUp() {
		//h2 database の start
		JBPMHelper.startH2Server();
		//drools TaskService の必要セットアップ
		JBPMHelper.setupDataSource();
		//drools TaskService の起動
		JBPMHelper.startTaskService();
	}

}
