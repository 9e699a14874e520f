package bratalia.epf.VO;

import java.io.Serializable;

/**
 * One EPF platform of the server's list: its name, its site (host) and whether this app supports
 * it ("1").
 */
public class PlatformList implements Serializable {

	private String EpfName;

	private String Site;

	private String IsSupportedEPF;

	public PlatformList(String _EpfName, String _Site, String _IsSupportedEPF) {
		EpfName = _EpfName;
		Site = _Site;
		IsSupportedEPF = _IsSupportedEPF;
	}

	public String getEpfName() {
		return EpfName;
	}

	public String getSite() {
		return Site;
	}

	public String getIsSupportedEPF() {
		return IsSupportedEPF;
	}
}
