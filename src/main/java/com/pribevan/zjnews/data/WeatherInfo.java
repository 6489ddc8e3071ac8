/*
 * Holds one weather report as plain strings: a city, date, week and pm value, plus four numbered
 * groups of wind, temperature, picture title and weather text. Data enters through the setters or
 * through setWeatherInfo, which copies another instance field by field, and leaves through the
 * getters. No field is parsed or checked.
 */
package com.pribevan.zjnews.data;

/**
 * 功能描述：天气数据实体
 */
public class WeatherInfo {
    /**
     * Every field starts as "", so a getter returns non-null until a setter or setWeatherInfo
     * stores null.
     */
    private String city ="";//城市
    private String date_y = "";                 // 日期
    private String week = "";
    private String pm = "";
    private String wind1 = "";
    private String temp1 = "";                 //温度
    /**
     * Picture titles are numbered 1, 3, 5 and 7 while the other groups use 1 to 4. setWeatherInfo
     * copies img_title3 with the second group, img_title5 with the third and img_title7 with the
     * fourth.
     */
    private String img_title1 = "";
    private String weather1 = "";               //天气
    private String wind2 = "";
    private String temp2 = "";
    private String img_title3 = "";
    private String weather2 = "";
    private String wind3 = "";
    private String temp3 = "";
    private String img_title5 = "";
    private String weather3 = "";
    private String wind4 = "";
    private String temp4 = "";
    private String img_title7 = "";
    private String weather4 = "";
    /**
     * Overwrites this object's fields with the other's string references, copying nulls as nulls.
     * pm is not copied, so it keeps this object's own value. A null argument throws
     * NullPointerException at the first getter call.
     */
    public void setWeatherInfo(WeatherInfo weatherInfo){
        this.date_y = weatherInfo.getDate_y();
        this.city = weatherInfo.getCity();
        this.week = weatherInfo.getWeek();
        this.wind1 = weatherInfo.getWind1();
        this.temp1 = weatherInfo.getTemp1();
        this.img_title1 = weatherInfo.getImg_title1();
        this.weather1 = weatherInfo.getWeather1();
        this.wind2 = weatherInfo.getWind2();
        this.temp2 = weatherInfo.getTemp2();
        this.img_title3 = weatherInfo.getImg_title3();
        this.weather2 = weatherInfo.getWeather2();
        this.wind3 = weatherInfo.getWind3();
        this.temp3 = weatherInfo.getTemp3();
        this.img_title5 = weatherInfo.getImg_title5();
        this.weather3 = weatherInfo.getWeather3();
        this.wind4 = weatherInfo.getWind4();
        this.temp4 = weatherInfo.getTemp4();
        this.img_title7 = weatherInfo.getImg_title7();
        this.weather4 = weatherInfo.getWeather4();
    }
    /**
     * Each accessor below only reads or assigns one field; none trims or validates.
     */
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getDate_y() {
        return date_y;
    }
    public void setDate_y(String date_y) {
        this.date_y = date_y;
    }
    public String getImg_title1() {
        return img_title1;
    }
    public void setImg_title1(String img_title1) {
        this.img_title1 = img_title1;
    }
    public String getImg_title3() {
        return img_title3;
    }
    public void setImg_title3(String img_title3) {
        this.img_title3 = img_title3;
    }
    public String getImg_title5() {
        return img_title5;
    }
    public void setImg_title5(String img_title5) {
        this.img_title5 = img_title5;
    }
    public String getImg_title7() {
        return img_title7;
    }
    public void setImg_title7(String img_title7) {
        this.img_title7 = img_title7;
    }
    public String getWeek() {
        return week;
    }
    public void setWeek(String week) {
        this.week = week;
    }
    /**
     * pm changes only through setPm, since setWeatherInfo skips it.
     */
    public String getPm() {
        return pm;
    }
    public void setPm(String pm) {
        this.pm = pm;
    }
    public String getWind1() {
        return wind1;
    }
    public void setWind1(String wind1) {
        this.wind1 = wind1;
    }
    public String getTemp1() {
        return temp1;
    }
    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }
    public String getWeather1() {
        return weather1;
    }
    public void setWeather1(String weather1) {
        this.weather1 = weather1;
    }
    public String getWind2() {
        return wind2;
    }
    public void setWind2(String wind2) {
        this.wind2 = wind2;
    }
    public String getTemp2() {
        return temp2;
    }
    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }
    public String getWeather2() {
        return weather2;
    }
    public void setWeather2(String weather2) {
        this.weather2 = weather2;
    }
    public String getWind3() {
        return wind3;
    }
    public void setWind3(String wind3) {
        this.wind3 = wind3;
    }
    public String getTemp3() {
        return temp3;
    }
    public void setTemp3(String temp3) {
        this.temp3 = temp3;
    }
    public String getWeather3() {
        return weather3;
    }
    public void setWeather3(String weather3) {
        this.weather3 = weather3;
    }
    public String getWind4() {
        return wind4;
    }
    public void setWind4(String wind4) {
        this.wind4 = wind4;
    }
    public String getTemp4() {
        return temp4;
    }
    public void setTemp4(String temp4) {
        this.temp4 = temp4;
    }
    public String getWeather4() {
        return weather4;
    }
    public void setWeather4(String weather4) {
        this.weather4 = weather4;
    }


}
