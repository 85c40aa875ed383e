package cn.fenvotor.zhantu.models.crm;

/**
 * CRM中销售机会的地址信息
 *
 */
public class SalesLeadsAddress {
    /**
     * Country keeps its default of 中国, since this constructor does not set it.
     */
    public SalesLeadsAddress(int id, String province, String city, String address, Double latitude, Double longtitde) {
        this.Id = id;
        this.Province = province;
        this.City = city;
        this.Address = address;
        this.latitude = latitude;
        this.longtitude = longtitde;
    }

    public SalesLeadsAddress() {};

    /** 客户ID*/
    public int Id;

    /** 国家，默认为中国*/
    public String Country = "中国";

    ///
    /// 省
    ///
    /// <value>The province.</value>
    public String Province;

    ///
    /// 城市（区域）
    ///
    /// <value>The city.</value>
    public String City;

    ///
    /// 区，区县
    ///
    /// <value>The area.</value>
    public String Area;




    ///
    /// 详细街道地址
    ///
    public String Address;

    /**纬度*/
    public Double latitude;

    /** 经度*/
    public Double longtitude;

    ///
    /// Gets the area display.
    /// 产生地址的显示信息
    ///
    /// <returns>The area display.</returns>
    public String getAreaDisplay() {

        // 返回空字符串
        String addressDisp = "";

        // If any of province, city or area is null the whole display is empty, even when the
        // others are set.
        if (Province ==null || City == null || Area ==null)
            return addressDisp;

        // Parts are joined with spaces after the country, such as "中国 广东 深圳 南山"; empty parts are
        // skipped.
        addressDisp = Country;

        if (Province != null && !Province.isEmpty())
            addressDisp += " " + Province;

        if (City != null && !City.isEmpty())
            addressDisp += " " + City;

        if (Area != null && !Area.isEmpty())
            addressDisp += " " + Area;

        return addressDisp;

    }

    ///
    /// Sets the area.
    ///
    /// <param name="province">Province.</param>
    /// <param name="city">City.</param>
    /// <param name="area">Area.</param>
    public void setArea(String province, String city, String area) {

        Province = province;
        City =city;
        Area =area;
    }

    ///
    /// Gets the address display.
    ///
    /// <returns>The address display.</returns>
    public String getAddressDisplay() {
        // With a null Address the result is empty even when city and area are set.
        if (Address == null )
            return "";

        // 返回空字符串
        String addressDisp = "";

        // City and area are joined without a space and the street follows after a space, such as
        // "深圳南山 科技路1号".
        if (City != null && !City.isEmpty())
            addressDisp += City;

        if (Area != null && !Area.isEmpty())
            addressDisp += Area;

        if (Address != null && !Address.isEmpty())
            addressDisp += " " + Address ;

        return addressDisp;
    }

    ///
    /// Determines whether this instance has location.
    ///
    /// <returns><c>true</c> if this instance has location; otherwise, <c>false</c>.</returns>
    public boolean hasLocation() {

        // Both values must be set and above zero, so zero or negative coordinates count as no
        // location.
        return latitude != null && longtitude != null
                && latitude > 0 && longtitude > 0;
    }
}
