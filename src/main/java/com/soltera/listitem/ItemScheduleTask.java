/*
 * Gives the schedule list its item type by reusing AppCmdJson18 unchanged; ScheduleTaskAdapter
 * reads its getSchedinfo and getCtrlinfo.
 */
package com.soltera.listitem;

import com.soltera.protocol.json.AppCmdJson18;

public class ItemScheduleTask extends AppCmdJson18
{
	/**
	 * Fixing the id at 1 keeps serialized instances readable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
}
