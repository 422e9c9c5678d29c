/*
 * Callback the address adapter uses to report a confirmed edit, flagged by isEdit.
 */
package com.cyratia.app.carwash.address;

import com.cyratia.app.carwash.services.model.AddressModel;

interface OnEditInvoked {
    void OnEditInvoked(int position, AddressModel model, boolean isEdit);
}
