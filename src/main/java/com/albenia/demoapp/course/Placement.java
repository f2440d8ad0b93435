/*
 * Parses placement statistics from one JSON object with a streaming Jackson parser. Salary and
 * percentage values are kept as the raw text of the JSON value, company_logos becomes a list of
 * IMAGE Media through Media.readList, and unrecognized keys are skipped whole.
 */
package com.albenia.demoapp.course;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class Placement {
    public String about;
    public String highestSalary;
    public String averageSalary;
    public String placementPercentage;
    public ArrayList<Media> companyLogos;
    public String placementDesc;
    public String topVisitingCompany;
    public int salaryCurrency;

    public static Placement fromJson(JsonParser jp) throws IOException {
        Placement placement = new Placement();
        // Loops until the object's END_OBJECT, reading one key and then advancing onto its value.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String token = jp.getCurrentName();
            jp.nextToken();
            switch (token) {
                case "about":
                    placement.about = jp.getText();
                    break;
                case "highest_salary":
                    placement.highestSalary = jp.getText();
                    break;
                case "average_salary":
                    placement.averageSalary = jp.getText();
                    break;
                case "placement_percentage":
                    placement.placementPercentage = jp.getText();
                    break;
                case "company_logos":
                    placement.companyLogos = new ArrayList<>();
                    Media.readList(placement.companyLogos, jp, Media.MediaType.IMAGE);
                    break;
                case "placement_desc":
                    placement.placementDesc = jp.getText();
                    break;
                case "top_visiting_company":
                    placement.topVisitingCompany = jp.getText();
                    break;
                case "salary_currency":
                    // Unlike the other fields this one is read as an int; getIntValue throws if
                    // the value is not numeric, and a missing key leaves 0.
                    placement.salaryCurrency = jp.getIntValue();
                    break;
                default:
                    jp.skipChildren();
            }
        }
        return placement;
    }
}
