/*
 * Names the two kinds of target a block list can hold; BlockListFragment.getBlockType maps its
 * numeric type to these.
 */
package com.sollator.fragment.block;

/**
 * What a block list blocks: one app, or the whole device.
 */
public enum BlockType {
    APPLICATION,
    DEVICE
}
