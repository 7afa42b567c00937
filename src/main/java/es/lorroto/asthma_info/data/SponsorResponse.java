package es.lorroto.asthma_info.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Represents the response of a call to the sponsors web service.
 */
@Root
public class SponsorResponse {

    /**
     * inline = true means sponsor elements sit directly under the root, with no wrapping element.
     */
    @ElementList(inline = true)
    private List<SponsorItemEntity> sponsorItemList;

	public List<SponsorItemEntity> getSponsorItemList() {
		return sponsorItemList;
	}

	public void setSponsorItemList(List<SponsorItemEntity> sponsorItemList) {
		this.sponsorItemList = sponsorItemList;
	}

}
