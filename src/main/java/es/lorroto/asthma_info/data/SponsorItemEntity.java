/*
 * Simple XML fills the name, link and imageUrl child elements into the private fields by
 * reflection, and the class exposes them only through getters.
 */
package es.lorroto.asthma_info.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One sponsor element of the sponsors web service response.
 */
@Root(name = "sponsor")
public class SponsorItemEntity {

    @Element(name = "name")
    private String name;

    @Element(name = "link")
    private String link;

    @Element(name = "imageUrl")
    private String imageUrl;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
