/*
 * Runs ProcessMain end to end in a second JVM started from the same java binary and class path,
 * with target as its working directory and both output streams sent to files there. After the
 * child exits or is killed at the three-minute limit, the test needs exit status 0 and a pattern
 * that ties each task's start line to its completion line.
 */
package com.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;

public class ProcessMainTest {

	//ProcessMain は System.exit で終わるので、別の JVM で起動する。H2 のスレッドが残っても止まるよう時間を区切る
	@Test
	public void mainRunsTheFourTasksToTheEnd() throws Exception {
		File dir = new File("target");
		File out = new File(dir, "ProcessMain.out");
		File err = new File(dir, "ProcessMain.err");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ProcessMain.class.getName())
				.directory(dir).redirectOutput(out).redirectError(err).start();
		if(!process.waitFor(3, TimeUnit.MINUTES)){
			// Waiting again after destroyForcibly makes sure the child has ended, so exitValue
			// below returns instead of throwing.
			process.destroyForcibly().waitFor();
		}
		String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8)
				+ new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.exitValue());
		
		//Task1..Task4 の順に、それぞれの id が完了され、最後に Process finished
		StringBuilder expected = new StringBuilder("(?m)^");
		for(int task = 1; task <= 4; task++){
			expected.append("executeWorkItem : name = Task" + task + ", id = (\\d+)\\R");
			// The backslash plus the task number forms a backreference, so for Task2 the pattern
			// reads \2 and the completed id must equal the id captured from Task2's execute line.
			expected.append("Completing workItem : \\" + task + "\\R");
		}
		expected.append("Process finished$");
		assertTrue(output, Pattern.compile(expected.toString()).matcher(output).find());
	}

}
