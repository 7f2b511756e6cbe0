/*
 * Starts fifty threads, each running the same ExecIns instance, so fifty separate exchanges with
 * transaction "H805" run at the same time. The threads are started one after another without
 * waiting. Their connect, transmit and receive steps therefore overlap in no fixed order, and
 * their printed lines interleave on the shared standard output. ExecIns keeps only local variables
 * in run, so each thread gets its own connection and buffers even though the instance is shared.
 */
package isdd.testes;

public class TesteInsThread {

	/**
	 * main returns without joining. The non-daemon threads keep the JVM alive until the last one
	 * ends.
	 */
	public static void main(String args[]) {
  
		// One Runnable serves all fifty threads. It holds no fields, so sharing it behaves like
		// giving each thread its own instance.
		ExecIns execins = new ExecIns();
		
		// start returns at once. The new thread registers and connects on its own while main goes
		// on to start the next one.
		Thread thread1 = new Thread(execins);
		thread1.start();
		Thread thread2 = new Thread(execins);
		thread2.start();
		Thread thread3 = new Thread(execins);
		thread3.start();
		Thread thread4 = new Thread(execins);
		thread4.start();
		Thread thread5 = new Thread(execins);
		thread5.start();
		Thread thread6 = new Thread(execins);
		thread6.start();
		Thread thread7 = new Thread(execins);
		thread7.start();
		Thread thread8 = new Thread(execins);
		thread8.start();
		Thread thread9 = new Thread(execins);
		thread9.start();
		Thread thread10 = new Thread(execins);
		thread10.start();
		Thread thread11 = new Thread(execins);
		thread11.start();
		Thread thread12 = new Thread(execins);
		thread12.start();
		Thread thread13 = new Thread(execins);
		thread13.start();
		Thread thread14 = new Thread(execins);
		thread14.start();
		Thread thread15 = new Thread(execins);
		thread15.start();
		Thread thread16 = new Thread(execins);
		thread16.start();
		Thread thread17 = new Thread(execins);
		thread17.start();
		Thread thread18 = new Thread(execins);
		thread18.start();
		Thread thread19 = new Thread(execins);
		thread19.start();
		Thread thread20 = new Thread(execins);
		thread20.start();
		Thread thread21 = new Thread(execins);
		thread21.start();
		Thread thread22 = new Thread(execins);
		thread22.start();
		Thread thread23 = new Thread(execins);
		thread23.start();
		Thread thread24 = new Thread(execins);
		thread24.start();
		Thread thread25 = new Thread(execins);
		thread25.start();
		Thread thread26 = new Thread(execins);
		thread26.start();
		Thread thread27 = new Thread(execins);
		thread27.start();
		Thread thread28 = new Thread(execins);
		thread28.start();
		Thread thread29 = new Thread(execins);
		thread29.start();
		Thread thread30 = new Thread(execins);
		thread30.start();
		Thread thread31 = new Thread(execins);
		thread31.start();
		Thread thread32 = new Thread(execins);
		thread32.start();
		Thread thread33 = new Thread(execins);
		thread33.start();
		Thread thread34 = new Thread(execins);
		thread34.start();
		Thread thread35 = new Thread(execins);
		thread35.start();
		Thread thread36 = new Thread(execins);
		thread36.start();
		Thread thread37 = new Thread(execins);
		thread37.start();
		Thread thread38 = new Thread(execins);
		thread38.start();
		Thread thread39 = new Thread(execins);
		thread39.start();
		Thread thread40 = new Thread(execins);
		thread40.start();
		Thread thread41 = new Thread(execins);
		thread41.start();
		Thread thread42 = new Thread(execins);
		thread42.start();
		Thread thread43 = new Thread(execins);
		thread43.start();
		Thread thread44 = new Thread(execins);
		thread44.start();
		Thread thread45 = new Thread(execins);
		thread45.start();
		Thread thread46 = new Thread(execins);
		thread46.start();
		Thread thread47 = new Thread(execins);
		thread47.start();
		Thread thread48 = new Thread(execins);
		thread48.start();
		Thread thread49 = new Thread(execins);
		thread49.start();
		Thread thread50 = new Thread(execins);
		// After the fiftieth start, main has nothing left to do. Each thread still finishes its
		// own exchange and its pause.
		thread50.start();
	} // end main
	
}
