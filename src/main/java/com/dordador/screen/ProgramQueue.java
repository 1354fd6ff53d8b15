/*
 * Two single-slot holders of programs, each guarded by its own lock: a priority slot for single
 * programs and a regular slot. Adding fills a slot only if it is empty, and poll drains the
 * priority slot first, falling back to the regular one.
 */
package com.dordador.screen;

import android.util.Log;

import com.dordador.contract.model.Program;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProgramQueue {
	private Lock lockF = new ReentrantLock();
	private Lock lockS = new ReentrantLock();
	private Program firstQueue = null, secondQueue = null;

	/**
	 * Returns true only when a single program takes the priority slot; a regular add returns false
	 * even when the program is stored. A program offered to an occupied slot is dropped, and its
	 * round_count is left unchanged.
	 */
	public boolean add(Program p, boolean isSingle) {
		Log.i("TaskService", "poll add " + p.name);
		boolean result = false;
		if (isSingle) {
			lockF.lock();
			if (firstQueue == null) {
				firstQueue = p;
				p.round_count++;
				Log.i("TaskService", "add timed " + p.name);
				result = true;
			}
			lockF.unlock();
		} else {
			lockS.lock();
			if (secondQueue == null) {
				secondQueue = p;
				p.round_count++;
				Log.i("TaskService", "add " + p.name);
			}
			lockS.unlock();
		}
		return result;
	}

	public Program poll() {
		Log.i("TaskService", "poll to poll");
		Program p;
		lockF.lock();
		p = firstQueue;
		firstQueue = null;
		lockF.unlock();
		if (p == null) {
			Log.i("TaskService", "poll to poll is null");
			lockS.lock();
			p = secondQueue;
			secondQueue = null;
			lockS.unlock();
		}

		if (p != null)
			Log.i("TaskService", "poll " + p.name);
		return p;
	}

	/**
	 * Takes only the priority slot and leaves any regular program in place.
	 */
	public Program pollF() {
		Log.i("TaskService", "poll to pollF");
		Program p;
		lockF.lock();
		p = firstQueue;
		firstQueue = null;
		lockF.unlock();
		if (p != null)
			Log.i("TaskService", "pollF " + p.name);
		else
			Log.i("TaskService", "pollF p is null");
		return p;
	}

	public void clearFirstQ() {
		lockF.lock();
		firstQueue = null;
		lockF.unlock();
	}

	public void clearSecondQ() {
		lockS.lock();
		secondQueue = null;
		lockS.unlock();
	}

	public void clearAll() {
		clearFirstQ();
		clearSecondQ();
	}
}
