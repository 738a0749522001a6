// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.util.List;

public class IrDataList {

    private List<IrData> irDataList;

    public List<IrData> getIrDataList() {
        return irDataList;
    }

    public void setIrDataList(List<IrData> irDataList) {
        this.irDataList = irDataList;
    }
}
