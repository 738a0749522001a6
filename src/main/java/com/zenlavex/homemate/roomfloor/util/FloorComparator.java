package com.zenlavex.homemate.roomfloor.util;

import com.zenlavex.homemate.bo.Floor;

import java.util.Comparator;

/**
 * Floors in their order: by sequence, then the older first.
 */
public class FloorComparator implements Comparator<Floor> {

    @Override
    public int compare(Floor lhs, Floor rhs) {
        int bySequence = Integer.compare(lhs.getSequence(), rhs.getSequence());
        return bySequence != 0 ? bySequence : Long.compare(lhs.getCreateTime(), rhs.getCreateTime());
    }
}
