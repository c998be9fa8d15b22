/*
 * Checks the model classes' fromJsonObject parsers and toJson writers against hand-built
 * JSONObject input. j builds a response with the base responseCode and responseDescription plus
 * any extra keys, and fails asserts that a parse throws. The first test covers required keys,
 * defaults for optional keys, and list order. The second fills every String and boxed Int field of
 * a register request by reflection, then checks that writing it to JSON and reading it back gives
 * an equal object.
 */
package com.lanrifen

import com.lanrifen.model.additional.nationalitie.NationalitiesRes
import com.lanrifen.model.additional.occupations.OccupationRes
import com.lanrifen.model.consent.Consent
import com.lanrifen.model.obj.address.AddressObj
import com.lanrifen.model.obj.address.MailingObj
import com.lanrifen.model.obj.address.WorkplaceObj
import com.lanrifen.model.register.infomation.RegisterReq
import com.lanrifen.model.register.infomation.RegisterRes
import com.lanrifen.model.register.region.districts.DistrictsRes
import com.lanrifen.model.register.region.province.ProvinceRes
import com.lanrifen.model.register.region.subDistricts.SubDistrictsRes
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelParsingTest {
    /**
     * org.json's lenient parser accepts unquoted keys and single-quoted strings, so the fragments
     * stay short.
     */
    private fun j(rest: String = "") = JSONObject("{responseCode:'000',responseDescription:'OK'$rest}")
    private fun fails(parse: () -> Any) = assertTrue(runCatching(parse).isFailure)

    @Test
    fun parsersNeedTheirKeysAndDefaultTheOptionalOnes() {
        val places = ",provinces:[{id:2,name:'B',nameTH:'b'},{id:1,name:'A',nameTH:'a'}]"
        // Province, district and subdistrict lists come back sorted by id (2,1 becomes 1,2), while
        // occupations keep their input order.
        assertEquals(listOf(1, 2), ProvinceRes.fromJsonObject(j(places)).provinceList.map { it.id })
        assertEquals(listOf(1, 2), DistrictsRes.fromJsonObject(j(places.replace("provinces", "districts"))).districtList.map { it.id })
        assertEquals(listOf(1, 2), SubDistrictsRes.fromJsonObject(j(places.replace("provinces", "subDistricts"))).subDistrictList.map { it.id })
        assertEquals(listOf(2, 1), OccupationRes.fromJsonObject(j(places.replace("provinces", "occupations"))).occupations.map { it.id })
        fails { ProvinceRes.fromJsonObject(j()) }
        // An occupation without nameTH is rejected.
        fails { OccupationRes.fromJsonObject(j(",occupations:[{id:1,name:'A'}]")) }
        // A nationalities entry with only code and nameEN is rejected.
        fails { NationalitiesRes.fromJsonObject(j(",nationalites:[{code:'TH',nameEN:'Thai'}]")) }
        // With responseCode overridden to R02, the message is the description plus the code, "OK
        // R02", and customerId and walletId take their defaults of 0 and "".
        RegisterRes.fromJsonObject(j().put("responseCode", "R02")).run {
            assertEquals(listOf("OK R02", 0, ""), listOf(baseResponse.responseMessage, customerId, walletId))
        }
        // Without responseDescription the parse fails.
        fails { RegisterRes.fromJsonObject(JSONObject("{responseCode:'000'}")) }
        // toJson writes customerId even at its default but leaves out
        // faceComparisonActualSimilarity when it is unset.
        assertEquals(listOf(true, false), RegisterRes.fromJsonObject(j()).toJson().run { listOf(has("customerId"), has("faceComparisonActualSimilarity")) })
        val consent = "{consentId:1,consentVersion:'1',consentLink:'l',consentType:'CT01'"
        assertEquals(Consent(1, "1", "l", "CT01", "", true, false), Consent.fromJsonObject(JSONObject("$consent,forceAcceptFlag:true}")))
        // Without forceAcceptFlag the parse fails, though the keys left out of the line above take
        // defaults.
        fails { Consent.fromJsonObject(JSONObject("$consent}")) }
    }

    /** Every String field set to its name, every Int field to its name's length. */
    private fun <T : Any> full(o: T) = o.apply {
        javaClass.declaredFields.forEach {
            it.isAccessible = true
            if (it.type == String::class.java) it.set(this, it.name)
            // Int::class.javaObjectType is java.lang.Integer, so only boxed Int fields match, and
            // primitive int fields keep their values.
            if (it.type == Int::class.javaObjectType) it.set(this, it.name.length)
        }
    }

    @Test
    fun registerRequestAndAddressesSurviveAJsonRoundTrip() {
        val req = full(RegisterReq(address = full(AddressObj()), mailingAddress = full(MailingObj()), workAddress = full(WorkplaceObj()),
            enableManualApproval = true, consentList = listOf(Consent(1, "1", "l", "CT01", "R", true, true), Consent(3, "1", "m", "CT04", "R", false, false))))
        // Going through toString makes the parser read the text the writer produced, not the same
        // JSONObject instance.
        assertEquals(req, RegisterReq.fromJsonObject(JSONObject(req.toJson().toString())))
    }
}
