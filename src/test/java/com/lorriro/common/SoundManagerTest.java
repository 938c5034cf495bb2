/*
 * Drives SoundManager's play, loop-play and stop calls against a SoundPool shadow that refuses to
 * play until a load is reported and that records stopped stream ids. It then checks that both
 * plays reached the pool in call order. The pool loads off the test thread, so the test waits,
 * reports the load by hand, and polls until two stops are recorded, with the test timeout as the
 * bound.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.SoundPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.RecordingSoundPool.class)
public class SoundManagerTest {

  /** Robolectric's SoundPool, which also records the streams stopped; as on a device, a sound plays only once loaded. */
  @Implements(SoundPool.class)
  public static class RecordingSoundPool extends ShadowSoundPool {
    /**
     * Set in load so the test can reach the shadow instance that SoundManager's pool uses; it is
     * static because Robolectric creates the shadow, not the test.
     */
    static RecordingSoundPool pool;
    /**
     * Volatile because the flag is set by the test thread and may be read on another thread.
     */
    static volatile boolean loaded;
    /**
     * Copy-on-write, so the test thread can poll the size while another thread appends.
     */
    static final List<Integer> stopped = new CopyOnWriteArrayList<>();

    @Implementation
    protected int load(Context context, int resId, int priority) {
      pool = this;
      return super.load(context, resId, priority);
    }

    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
      // Returning 0 imitates a refused play, since SoundPool gives stream id 0 on failure.
      return loaded ? super._play(soundId, left, right, priority, loop, rate) : 0;
    }

    @Override
    public void notifyResourceLoaded(int resId, boolean success) {
      loaded = true;
      super.notifyResourceLoaded(resId, success);
    }

    @Implementation
    protected void stop(int streamId) {
      // Records the id without calling the parent shadow.
      stopped.add(streamId);
    }
  }

  @Test(timeout = 10000)
  public void playLoopAndStopReachTheSoundPoolOnceLoaded() throws InterruptedException {
    Context context = RuntimeEnvironment.getApplication();
    SoundManager.initSounds(context);
    SoundManager sounds = SoundManager.getInstance(context);
    int sound = R.drawable.btn_activated;
    sounds.playSound(sound);
    sounds.playLoopSound(sound);
    sounds.stopSound(sound);
    // the pool loads asynchronously
    Thread.sleep(300);
    // Reports the load, which opens _play; the sound's resource id serves as the load key.
    RecordingSoundPool.pool.notifyResourceLoaded(sound, true);
    while (RecordingSoundPool.stopped.size() < 2) {
      Thread.sleep(20);
    }
    List<ShadowSoundPool.Playback> played = RecordingSoundPool.pool.getResourcePlaybacks(sound);
    // Playbacks follow call order: playSound plays once (loop 0), and playLoopSound repeats
    // forever (loop -1).
    assertEquals(0, played.get(0).loop);
    assertEquals(-1, played.get(1).loop);
    sounds.release();
  }
}
