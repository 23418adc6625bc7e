/*
 * Package-private holder of paging metadata: total count, next and previous links, offset and
 * limit.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

class MetaObject {

    @SerializedName("total_count")
    Integer totalCount;

    String next;

    String previous;

    Integer offset;

    String limit;
}
