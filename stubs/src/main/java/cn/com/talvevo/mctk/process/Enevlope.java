// Stand-in for the PKI client's envelope support (cn.com.talvevo.mctk.process.Enevlope), a vendor
// class no registry serves: the support PNXClientContext.createEnevlope makes; sealing and opening
// are EnevlopeManager's.
package cn.com.talvevo.mctk.process;

public class Enevlope extends EnevlopeManager {
}
