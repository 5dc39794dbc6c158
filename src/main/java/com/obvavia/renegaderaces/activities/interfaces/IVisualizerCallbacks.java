/*
 * Supplies the visualizer's drawing mode, speed, sensitivity, four colours and skin image files.
 */
package com.obvavia.renegaderaces.activities.interfaces;

import com.obvavia.renegaderaces.enums.VisualizerSensitivity;
import com.obvavia.renegaderaces.enums.VisualizerSpeed;
import com.obvavia.renegaderaces.enums.VisualizerType;

/**
 * What VisualizerFragment asks of its activity: how to draw and with which colours and images.
 */
public interface IVisualizerCallbacks {
	VisualizerType getVisualizerType();

	VisualizerSpeed getVisualizerSpeed();

	VisualizerSensitivity getVisualizerSensitivity();

	int getPrimaryColor();

	int getSecondaryColor();

	int getHighlightColor();

	int getShadowColor();

	String[] getSkinFilenames();
}
