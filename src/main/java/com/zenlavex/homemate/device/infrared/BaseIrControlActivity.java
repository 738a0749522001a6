/*
 * Base for infrared control screens: subclasses put their IrButton views in irButtons. Each
 * button's refresh runs on every resume and whenever a refresh event reports the "deviceIr" table
 * loaded, so the buttons follow the latest stored IR data.
 */
package com.zenlavex.homemate.device.infrared;

import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.view.custom.IrButton;

import java.util.ArrayList;
import java.util.List;

public class BaseIrControlActivity extends BaseControlActivity {

	protected List<IrButton> irButtons = new ArrayList<IrButton>();

	@Override
	protected void onRefresh(ViewEvent event) {
		super.onRefresh(event);
		if (isLoadedTables(event, "deviceIr")) {
			refreshButtons();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshButtons();
	}

	private void refreshButtons() {
		// The null check matters only if a subclass sets the list to null, since it starts out
		// empty.
		if (irButtons != null && !irButtons.isEmpty()) {
			for (IrButton irButton : irButtons) {
				irButton.refresh();
			}
		}
	}

}
