package org.rajawali3d.sort;

// SKELETON
public abstract class InsertionSorter {
}
