package org.rajawali3d.postprocessing.passes;

// SKELETON
public class RmPurplePass {
}
