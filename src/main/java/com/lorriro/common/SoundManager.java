package com.lorriro.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A very simple class for playing a number of sounds, loaded from files in the
 * resources folder.
 */
public class SoundManager extends Thread implements SoundPool.OnLoadCompleteListener {
	/**
	 * Lazily created and shared until release; getInstance is not synchronized.
	 */
	private static SoundManager mInstance = null;
	/**
	 * Holds resource ids, and its take() blocks the worker thread until something is queued.
	 */
	private BlockingQueue<Integer> mSoundsToPlay = new LinkedBlockingQueue<Integer>();
	/**
	 * Paired one to one with mSoundsToPlay: the command is added first, then the id, so by the
	 * time the worker takes an id its command is already queued.
	 */
	private Queue<Integer> mCommands = new ConcurrentLinkedQueue<Integer>();		
	
	private Context mContext;
	private SoundPool mSoundPool;
	/**
	 * Map from resource id to the stream ids played for it, used by STOP to stop every instance.
	 */
	private HashMap<Integer, LinkedList<Integer>> mStreamIdSoundMapping = new HashMap<Integer, LinkedList<Integer>>();
	// map from resource id to sound pool id
	private SparseIntArray mSoundPoolMap;
	/**
	 * Sound pool ids whose asynchronous load has finished; a sound plays only once it is here.
	 */
	private final Set<Integer> mLoadedSounds = new HashSet<Integer>();
	private AudioManager mAudioManager;
	private volatile boolean stop;
	
	public static final int START = 0;
	public static final int START_LOOP = 1;
	public static final int STOP = 2;
	
	/**
	 * Creates a new SoundManager or returns a reference if there is a
	 * SoundManager instance already.
	 * 
	 * @param theContext
	 *            an arbitrary context
	 */
	public static SoundManager getInstance(Context theContext) {
		if (mInstance != null) {
			return mInstance;
			
		} else {
			initSounds(theContext);
			return mInstance;
		}
	}

	/**
	 * Replaces any existing instance and starts a new worker thread; the old thread and pool are
	 * not released here.
	 */
	public static void initSounds(Context theContext) {
		mInstance = new SoundManager();
		mInstance.mContext = theContext;
		// At most 5 streams at once on the music stream.
		mInstance.mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mInstance.mSoundPool.setOnLoadCompleteListener(mInstance);
		mInstance.mSoundPoolMap = new SparseIntArray();
		mInstance.mAudioManager = (AudioManager) mInstance.mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mInstance.stop = false;
		mInstance.start();
	}
	
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		synchronized (mLoadedSounds) {
			mLoadedSounds.add(sampleId);
			mLoadedSounds.notifyAll();
		}
	}

	/**
	 * The play methods and the worker hold this instance's lock, so each command is queued with its
	 * id and the maps are not changed while the worker reads them.
	 */
	public synchronized void preloadSound(int resID) {
		// A load result of -1 would make the sound look unloaded again on the next call.
		if (mSoundPoolMap.get(resID, -1) == -1) {
			// only add the sound, if its not loaded
			mSoundPoolMap.put(resID, mSoundPool.load(mContext, resID, 1));
			mStreamIdSoundMapping.put(resID, new LinkedList<Integer>());
		}
	}
	
	public synchronized void unloadSound(int resID) {
		if (mSoundPoolMap.get(resID, -1) != -1) {
			mSoundPool.unload(mSoundPoolMap.get(resID));
			// The stream list in mStreamIdSoundMapping is kept, and preloadSound will replace it
			// with an empty one on the next load.
			mSoundPoolMap.delete(resID);
		}
	}

	public synchronized void playSound(int resID) {
		preloadSound(resID);

		mCommands.add(START);
		mSoundsToPlay.add(resID);
	}
	
	public synchronized void playLoopSound(int resID) {
		preloadSound(resID);
		
		mCommands.add(START_LOOP);
		mSoundsToPlay.add(resID);
	}

	/**
	 * Preloads first so the STOP case always finds a stream list for this id.
	 */
	public synchronized void stopSound(int resID) {
		preloadSound(resID);
		
		mCommands.add(STOP);
		mSoundsToPlay.add(resID);
	}
	
	public void run(){
		while(!stop){
			try {
				int resID = mSoundsToPlay.take();
				// The unboxing would throw if no command were queued, which the add order in the
				// play methods prevents.
				int cmd = mCommands.poll();
				
				// Getting the user sound settings
				float actVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales the user's music volume to 0..1, e.g. 9 of 15 gives 0.6.
				float volume = actVolume / maxVolume;
				
				// The pool loads asynchronously: wait until this sound's load has finished (0: not
				// loaded any more, or the load failed).
				int soundID;
				synchronized (this) {
					soundID = mSoundPoolMap.get(resID);
				}
				synchronized (mLoadedSounds) {
					while (soundID != 0 && !mLoadedSounds.contains(soundID)) {
						mLoadedSounds.wait();
					}
				}
				
				synchronized (this) {
					switch(cmd){
					case START:
						mStreamIdSoundMapping.get(resID).add(
								mSoundPool.play(mSoundPoolMap.get(resID), volume,
										volume, 1, 0, 1));
						break;
						
					case START_LOOP:
						// A loop value of -1 repeats until the stream is stopped.
						mStreamIdSoundMapping.get(resID).add(
								mSoundPool.play(mSoundPoolMap.get(resID), volume,
										volume, 1, -1, 1));
						break;
						
					case STOP:
						// stop all instances of this sound
						while(!mStreamIdSoundMapping.get(resID).isEmpty()){
							mSoundPool.stop(mStreamIdSoundMapping.get(resID).poll());
						}
						break;
					}
				}
			} catch (InterruptedException e) {
				// interrupted while waiting; the loop re-checks the stop flag
			}
		}
	}
	
	public void release(){
		Utils.log("Debug", "release soundmanager");
		mSoundPool.release();
		// The interrupt wakes the worker from take() or the load wait, and it leaves.
		stop = true;
		interrupt();
		if (mInstance == this) {
			mInstance = null;
		}
	}
}
