/*
 * Holds the body of a direct-buy POST: an id, store id, quantity and link type that Gson writes
 * under the given JSON names, plus an attached offer.
 */
package com.sec.android.app.esd.checkout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sec.android.app.esd.textsearch.SearchMainData;

public class DirectBuyRequest {

	@Expose
	@SerializedName("id")
	private int id;
	@Expose
	@SerializedName("store_id")
	private String storeId;

	@Expose
	@SerializedName("quantity")
	private int quantity;
	@Expose
	@SerializedName("link_type")
	private String link_type;

	private SearchMainData.OfferInfo offer;

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SearchMainData.OfferInfo getOffer() {
		return offer;
	}

	public void setOffer(SearchMainData.OfferInfo offer) {
		this.offer = offer;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
