/*
 * Holds a call's phase, its CallRecord and a start time. State folds its eight phases into three
 * checks: alive (neither IDLE nor DISCONNECTED), ringing (INCOMING or WAITING) and dialing
 * (DIALING or ALERTING).
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

public class Call {
	public enum State {
		IDLE, ACTIVE, HOLDING, DIALING, ALERTING, INCOMING, WAITING, DISCONNECTED;
		public boolean isAlive() {
			return this != IDLE && this != DISCONNECTED;
		}

		public boolean isRinging() {
			return this == INCOMING || this == WAITING;
		}

		public boolean isDialing() {
			return this == DIALING || this == ALERTING;
		}
	}

	Call.State state = State.IDLE;

	CallRecord record;

	public long startTime;

	public void setState(Call.State newState) {
		state = newState;
	}

	public void setRecord(CallRecord r) {
		record = r;
	}

	public CallRecord getRecord() {
		return record;
	}
}
