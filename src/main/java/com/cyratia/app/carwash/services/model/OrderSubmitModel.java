package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An order as it is built across the order screens: the city, the residence (house type) and the
 * service (single or multiple car) chosen, the listed apartment or else the address, and the
 * cars. Each part is sent as a nested object in its own model's form, so the cars travel as
 * {"plan_list":{"response":[...]}}.
 */
public class OrderSubmitModel implements Serializable {
    private final String TAG = "OrderSubmitModel";

    private final String CITY = "city";
    private final String RESIDENCE = "residence";
    private final String SERVICE = "service";
    private final String APARTMENT = "apartment";
    private final String ADDRESS = "address";
    private final String PLAN_LIST = "plan_list";

    private CityModel cityModel = null;
    private KeyValueModel residenceModel = null;
    private KeyValueModel serviceModel = null;
    private ApartmentModel apartmentModel = null;
    private AddressModel addressModel = null;
    private CreatePlanListModel createPlanList = null;

    public CityModel getCityModel() {
        return cityModel;
    }

    public void setCityModel(CityModel cityModel) {
        this.cityModel = cityModel;
    }

    public void setResidenceModel(KeyValueModel residenceModel) {
        this.residenceModel = residenceModel;
    }

    public KeyValueModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(KeyValueModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public void setApartmentModel(ApartmentModel apartmentModel) {
        this.apartmentModel = apartmentModel;
    }

    public void setAddressModel(AddressModel addressModel) {
        this.addressModel = addressModel;
    }

    /**
     * null until the first car is added.
     */
    public CreatePlanListModel getCreatePlanList() {
        return createPlanList;
    }

    public void setCreatePlanList(CreatePlanListModel createPlanList) {
        this.createPlanList = createPlanList;
    }

    /**
     * Every key is optional, and a missing key leaves that part unchanged. Each part must be an
     * object when present; anything else returns false, and parts read before it stay set. A
     * nested address without its "address" key, or a plan_list without its "response" array, is
     * skipped.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(CITY)) {
                CityModel model = new CityModel();
                model.toObject(object.getJSONObject(CITY).toString());
                this.cityModel = model;
            }

            if (object.has(RESIDENCE)) {
                KeyValueModel model = new KeyValueModel();
                model.toObject(object.getJSONObject(RESIDENCE).toString());
                this.residenceModel = model;
            }

            if (object.has(SERVICE)) {
                KeyValueModel model = new KeyValueModel();
                model.toObject(object.getJSONObject(SERVICE).toString());
                this.serviceModel = model;
            }

            if (object.has(APARTMENT)) {
                ApartmentModel model = new ApartmentModel();
                model.toObject(object.getJSONObject(APARTMENT).toString());
                this.apartmentModel = model;
            }

            if (object.has(ADDRESS)) {
                AddressModel model = new AddressModel();
                if (model.toObject(object.getJSONObject(ADDRESS).toString()))
                    this.addressModel = model;
            }

            if (object.has(PLAN_LIST)) {
                CreatePlanListModel model = new CreatePlanListModel();
                if (model.toObject(object.getJSONObject(PLAN_LIST).toString()))
                    this.createPlanList = model;
            }

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * A null part is left out of the output. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            if (this.cityModel != null)
                object.put(CITY, new JSONObject(this.cityModel.toString()));
            if (this.residenceModel != null)
                object.put(RESIDENCE, new JSONObject(this.residenceModel.toString()));
            if (this.serviceModel != null)
                object.put(SERVICE, new JSONObject(this.serviceModel.toString()));
            if (this.apartmentModel != null)
                object.put(APARTMENT, new JSONObject(this.apartmentModel.toString()));
            if (this.addressModel != null)
                object.put(ADDRESS, new JSONObject(this.addressModel.toString()));
            if (this.createPlanList != null)
                object.put(PLAN_LIST, new JSONObject(this.createPlanList.toString()));

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
