package com.torlelix.engine.physics;

import com.samsung.uieffect.pte.PhysPTEView;

public class PhysThread extends Thread {
	/**
	 * A 4 ms interval caps stepping at 1000 / 4 = 250 steps per second.
	 */
	final int TargetMiliSecondsPerFrame = 4;	// 250fps
	
	private PhysPTEView mPhysPTEView = null;
	private boolean isInitialized = false;
	private boolean isStartedOnce = false;
	
	private static PhysThread mThread = null;
	private static Object mSyncObject = new Object();
	
	long mTimePrev;
	int loops;
	
	private PhysThread() {
		
	}
	
	public static PhysThread getInstance() {		
		if(mThread == null) {
			mThread = new PhysThread();			
		}
		
		return mThread;
	}
	
	public static Object getSync() {
		return mSyncObject;
	}
	
	public void initThread(PhysPTEView physPTEView) {	
		mPhysPTEView = physPTEView;
		isInitialized = true;
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}
	
	public boolean isStartedOnce() {
		return isStartedOnce;
	}
	
	@Override
	public synchronized void start() {
		super.start();
		
		isStartedOnce = true;
		mTimePrev = System.currentTimeMillis();
	}
	
	/**
	 * Clears the static reference only after initThread has run, so the next getInstance builds a
	 * new object. A Thread can be started only once.
	 */
	public void destroyPrevious() {
		if(isInitialized()) {
			mThread = null;	
		}
	}

	@Override
	public void run() {
		super.run();
		
		// Step the physics view at most once per target frame interval
		while(!isInterrupted()) {
			long timeCurr = System.currentTimeMillis();
			long timeElapsed = timeCurr - mTimePrev;
			
			// The clock resets just before each step, so the time the step itself takes counts
			// toward the next interval.
			if(timeElapsed >= TargetMiliSecondsPerFrame) {
				// Until initThread supplies a view, the loop keeps running but never steps.
				if(mPhysPTEView != null) {
					mTimePrev = System.currentTimeMillis();
					mPhysPTEView.onPhysicsFrame();
				}
			}
		}
	}
	
	/**
	 * Interrupting a thread that has not started has no effect on Android. The JVM keeps the flag,
	 * and the thread would stop as soon as it starts, so a NEW thread is left alone here too.
	 */
	@Override
	public void interrupt() {
		if (getState() != State.NEW)
			super.interrupt();
	}
	
	@Override
	public boolean isInterrupted() {
		return super.isInterrupted();
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}	
}
