package com.teltafen.tv.entity;

/**
 * Order of a paged app list, sent to the server as rank_type (rank or time).
 */
public enum RankType {
	RANK, TIME;

	public String value() {
		return name().toLowerCase();
	}
}
