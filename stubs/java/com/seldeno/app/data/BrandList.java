// Stand-in for the Kookong IR library's data beans (com.seldeno.app.data, not served): only what
// the app reads. The library server's JSON maps onto the public fields by name (Gson).
package com.seldeno.app.data;

import java.io.Serializable;
import java.util.List;

public class BrandList {

    public List<Brand> brandList;

    public static class Brand implements Serializable {
        public int brandId;
        /** Chinese and English names, and the initial letter the list is grouped by. */
        public String cname;
        public String ename;
        public String initial;
    }
}
