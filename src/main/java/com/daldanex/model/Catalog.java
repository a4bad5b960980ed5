package com.daldanex.model;

import java.util.Date;

/**
 * This is placeholder for a catalog of images
 */
public class Catalog  {

	private Long catalogId;

	/**
	 * Year in catalog
	 */
	private Integer catalogYear;

	/**
	 * Month in catalog
	 */
	private Integer catalogMonth;

	/**
	 * Date in catalog
	 */
	private Integer catalogDate;

	

	public Catalog() {
	}

	public Catalog(Date date) {
	    catalogYear = date.getYear();
	    catalogMonth = date.getMonth();
	    catalogDate = date.getDate();
	}

	/**
	 * @return the Catalog_id
	 */
	public Long getCatalogId() {
		return catalogId;
	}

	/**
	 * @param catalogId
	 *            the Catalog_id to set
	 */
	public void setCatalogId(Long catalogId) {
		this.catalogId = catalogId;
	}

	/**
	 * @return the catalogYear
	 */
	public Integer getCatalogYear() {
		return catalogYear;
	}

	/**
	 * @param catalogYear
	 *            the catalogYear to set
	 */
	public void setCatalogYear(Integer catalogYear) {
		this.catalogYear = catalogYear;
	}

	/**
	 * @return the catalogMonth
	 */
	public Integer getCatalogMonth() {
		return catalogMonth;
	}

	/**
	 * @param catalogMonth
	 *            the catalogMonth to set
	 */
	public void setCatalogMonth(Integer catalogMonth) {
		this.catalogMonth = catalogMonth;
	}

	/**
	 * @return the catalogDate
	 */
	public Integer getCatalogDate() {
		return catalogDate;
	}

	/**
	 * @param catalogDate
	 *            the catalogDate to set
	 */
	public void setCatalogDate(Integer catalogDate) {
		this.catalogDate = catalogDate;
	}

}
