/*
 * Mutable holder for one wallet's figures: a double balance and five int counters. Each has a
 * plain getter and setter with no checks, so negative or any other value is stored exactly as
 * given.
 */
package com.app.redshirt.model;

public class Wallet {

	private int mentionnowsuccess;
	private int mentionnowfail;
	private int mentionnowfailtocharge;
	/**
	 * Balance is the only double field, so fractional amounts fit here while the counters hold
	 * whole numbers. It reads 0.0 until set.
	 */
	private double balance;
	private int arrivalaccountsum;
	/**
	 * Frozen is an int, not a boolean, so any whole number can be stored. It reads 0 until set.
	 */
	private int frozen;

	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}

	public int getFrozen() {
		return frozen;
	}

	public void setMentionnowsuccess(int mentionnowsuccess) {
		this.mentionnowsuccess = mentionnowsuccess;
	}

	public int getMentionnowsuccess() {
		return mentionnowsuccess;
	}

	public void setMentionnowfail(int mentionnowfail) {
		this.mentionnowfail = mentionnowfail;
	}

	public int getMentionnowfail() {
		return mentionnowfail;
	}

	public void setMentionnowfailtocharge(int mentionnowfailtocharge) {
		this.mentionnowfailtocharge = mentionnowfailtocharge;
	}

	public int getMentionnowfailtocharge() {
		return mentionnowfailtocharge;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getBalance() {
		return balance;
	}

	public void setArrivalaccountsum(int arrivalaccountsum) {
		this.arrivalaccountsum = arrivalaccountsum;
	}

	public int getArrivalaccountsum() {
		return arrivalaccountsum;
	}

}
