// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.impl;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.badlogic.androidgames.framework.Input;

/** Touches of the GL view (view pixels, y down) and the accelerometer. */
public class AndroidInput implements Input, OnTouchListener, SensorEventListener
{
	private static final int MAX_POINTERS = 20;

	private final boolean[] touched = new boolean[MAX_POINTERS];
	private final int[] touchX = new int[MAX_POINTERS];
	private final int[] touchY = new int[MAX_POINTERS];
	private List<TouchEvent> buffer = new ArrayList<TouchEvent>();

	private volatile float accelX, accelY, accelZ;

	public AndroidInput(Context context, View view)
	{
		view.setOnTouchListener(this);
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			addEvent(TouchEvent.TOUCH_DOWN, event, event.getActionIndex(), true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			addEvent(TouchEvent.TOUCH_UP, event, event.getActionIndex(), false);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++)
				addEvent(TouchEvent.TOUCH_DRAGGED, event, i, true);
			break;
		}
		return true;
	}

	private void addEvent(int type, MotionEvent event, int index, boolean down)
	{
		TouchEvent touchEvent = new TouchEvent();
		touchEvent.type = type;
		touchEvent.pointer = event.getPointerId(index);
		touchEvent.x = (int) event.getX(index);
		touchEvent.y = (int) event.getY(index);
		buffer.add(touchEvent);
		if (touchEvent.pointer < MAX_POINTERS)
		{
			touched[touchEvent.pointer] = down;
			touchX[touchEvent.pointer] = touchEvent.x;
			touchY[touchEvent.pointer] = touchEvent.y;
		}
	}

	/**
	 * In this stub, a pointer id of 20 or more, or a negative one, throws
	 * ArrayIndexOutOfBoundsException in isTouchDown, getTouchX and getTouchY, unlike the
	 * framework's multi-touch handling, which checks the range and returns false or 0 for such an
	 * id.
	 */
	@Override
	public synchronized boolean isTouchDown(int pointer)
	{
		return touched[pointer];
	}

	@Override
	public synchronized int getTouchX(int pointer)
	{
		return touchX[pointer];
	}

	@Override
	public synchronized int getTouchY(int pointer)
	{
		return touchY[pointer];
	}

	@Override
	public synchronized List<TouchEvent> getTouchEvents()
	{
		List<TouchEvent> events = buffer;
		buffer = new ArrayList<TouchEvent>();
		return events;
	}

	@Override
	public float getAccelX()
	{
		return accelX;
	}

	@Override
	public float getAccelY()
	{
		return accelY;
	}

	@Override
	public float getAccelZ()
	{
		return accelZ;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		accelX = event.values[0];
		accelY = event.values[1];
		accelZ = event.values[2];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
