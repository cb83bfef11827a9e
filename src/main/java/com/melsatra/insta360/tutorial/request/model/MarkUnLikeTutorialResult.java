/*
 * Empty result model for the undo-like endpoint; no fields of its response are read.
 */
package com.melsatra.insta360.tutorial.request.model;

public class MarkUnLikeTutorialResult {
}
