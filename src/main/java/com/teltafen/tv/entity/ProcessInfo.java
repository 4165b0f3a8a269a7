/*
 * Immutable record of one running process: its name, the package it belongs to and its memory in
 * kB, all set once through the constructor.
 */
package com.teltafen.tv.entity;

/**
 * A running app process; memory in kB.
 */
public class ProcessInfo {
	private String processName;
	private String packageName;
	private int memory;

	public ProcessInfo(String processName, String packageName, int memory) {
		this.processName = processName;
		this.packageName = packageName;
		this.memory = memory;
	}

	public String getProcessName() {
		return processName;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getMemory() {
		return memory;
	}
}
