/*
 * Starts twenty threads over ExecPARst, so that twenty exchanges with transaction "SBAT0735", each
 * with its own receive loop, run side by side.
 */
package isdd.testes;

public class TestePARstThread {

	public static void main(String args[]) {
  
		// Twenty threads share one ExecPARst, which has no fields, so they share no state. The
		// process ends when the last of them does.
		ExecPARst execparst = new ExecPARst();
		
		// The threads start in turn without waiting, so their connect, send and receive steps
		// overlap in no fixed order and their output lines interleave.
		Thread thread1 = new Thread(execparst);
		thread1.start();
		Thread thread2 = new Thread(execparst);
		thread2.start();
		Thread thread3 = new Thread(execparst);
		thread3.start();
		Thread thread4 = new Thread(execparst);
		thread4.start();
		Thread thread5 = new Thread(execparst);
		thread5.start();
		Thread thread6 = new Thread(execparst);
		thread6.start();
		Thread thread7 = new Thread(execparst);
		thread7.start();
		Thread thread8 = new Thread(execparst);
		thread8.start();
		Thread thread9 = new Thread(execparst);
		thread9.start();
		Thread thread10 = new Thread(execparst);
		thread10.start();
		Thread thread11 = new Thread(execparst);
		thread11.start();
		Thread thread12 = new Thread(execparst);
		thread12.start();
		Thread thread13 = new Thread(execparst);
		thread13.start();
		Thread thread14 = new Thread(execparst);
		thread14.start();
		Thread thread15 = new Thread(execparst);
		thread15.start();
		Thread thread16 = new Thread(execparst);
		thread16.start();
		Thread thread17 = new Thread(execparst);
		thread17.start();
		Thread thread18 = new Thread(execparst);
		thread18.start();
		Thread thread19 = new Thread(execparst);
		thread19.start();
		Thread thread20 = new Thread(execparst);
		// main returns right after the last start and never joins the threads.
		thread20.start();
	}
	
}
