/*
 * Stand-in for the phone's infrared emitter (the system's consumer IR service behind
 * android.hardware.ConsumerIrManager). This host has no IR hardware and Robolectric hands out no
 * ConsumerIrManager, so the host's part (a test) puts the manager this class makes on a screen's
 * context. The manager is the platform's own class, made without its constructor (which looks the
 * service up in the system's service list); its service is this object, which keeps every frame the
 * app transmits: the calling package, the carrier frequency in Hz and the on/off pattern.
 */
package com.zennora.standin;

import android.hardware.ConsumerIrManager;
import android.hardware.IConsumerIrService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IrEmitterStandIn extends IConsumerIrService.Default {

	/** One transmitted frame. */
	public static class Frame {
		public final String packageName;
		public final int frequency;
		public final int[] pattern;

		Frame(String packageName, int frequency, int[] pattern) {
			this.packageName = packageName;
			this.frequency = frequency;
			this.pattern = pattern.clone();
		}
	}

	private final List<Frame> mFrames = new ArrayList<Frame>();

	@Override
	public synchronized void transmit(String packageName, int carrierFrequency, int[] pattern) {
		mFrames.add(new Frame(packageName, carrierFrequency, pattern));
	}

	public synchronized List<Frame> getFrames() {
		return new ArrayList<Frame>(mFrames);
	}

	/** A ConsumerIrManager of the given package whose service is this emitter. */
	public ConsumerIrManager manager(String packageName) throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		ConsumerIrManager manager = (ConsumerIrManager) unsafe.getClass()
				.getMethod("allocateInstance", Class.class).invoke(unsafe, ConsumerIrManager.class);
		set(manager, "mPackageName", packageName);
		set(manager, "mService", this);
		return manager;
	}

	private static void set(Object object, String name, Object value) throws Exception {
		Field field = ConsumerIrManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}
}
