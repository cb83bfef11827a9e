package org.rajawali3d.math;

// SKELETON
public class Ray {
}
