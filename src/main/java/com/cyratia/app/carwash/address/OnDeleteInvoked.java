/*
 * Callback the address adapter uses to report a confirmed row deletion.
 */
package com.cyratia.app.carwash.address;

import com.cyratia.app.carwash.services.model.AddressModel;

interface OnDeleteInvoked {
    void OnDeleteInvoked(int position, AddressModel model);
}
