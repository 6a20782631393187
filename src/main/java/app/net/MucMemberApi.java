package app.net;

import app.smack.ErrorPayload;

import dc.z;

import nf.f_2;
import nf.t_2;

/**
 * Fetches the members of a call from app/get_openmcu_members, keyed by callId.
 */
public interface MucMemberApi {
    @f_2("app/get_openmcu_members")
    z<ErrorPayload> getMUCMembers(@t_2("callId") String callId);
}
