package ak.im.module;

/**
 * One country of the country chooser: name, the first letter it sorts under, and its calling code.
 */
public class CountryModel {

    public String countryName;
    public String countryNameFirstLetter;
    public String countryNumber;

    public CountryModel(String countryName, String countryNameFirstLetter, String countryNumber) {
        this.countryName = countryName;
        this.countryNameFirstLetter = countryNameFirstLetter;
        this.countryNumber = countryNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNameFirstLetter() {
        return countryNameFirstLetter;
    }

    public String getCountryNumber() {
        return countryNumber;
    }
}
