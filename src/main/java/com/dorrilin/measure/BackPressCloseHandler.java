package com.dorrilin.measure;

/**
 * Handles the back key on the measure screen.
 */
public class BackPressCloseHandler {

}
