/*
 * Common contract for Modbus panels that load, validate and store point settings.
 */
package com.obvovel.gui.modbus;

import com.obvovel.emcs.ModBusPoint;

public interface ModBusConfigInterface {
	public void setWriteRequest(ModBusPoint point);
	public void parseReadResponse(ModBusPoint point);

	public String getErrorMessage();

}
