/*
 * Stores the user's profile as strings in the userData preferences file, one key per field. Each
 * setter writes its key and commits it synchronously. Each getter returns the stored value, or the
 * empty string when the key was never set. LoginManager fills the fields from a successful
 * validation response and reads getPhone and getSponsor to choose the next callback.
 */
package app.eltalin.android.inc;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

    private SharedPreferences prefs;
    private Context context;

    public UserPrefs(Context context){
        this.context = context;
        prefs = this.context.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor(){
        return prefs.edit();
    }

    /**
     * Each call opens its own editor and commit()s, blocking until that single key is on disk. A
     * run of setters, as after login validation, therefore makes that many separate writes. A null
     * value removes the key, and the getter then returns the empty string.
     */
    private void putString(String key, String value){
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    public void setUsername(String username){
        putString("username", username);
    }

    public void setName(String name){
        putString("name", name);
    }

    public void setReferralUrl(String referralUrl){
        putString("referralUrl", referralUrl);
    }

    public void setEmail(String email){
        putString("email", email);
    }

    public void setPaytm(String paytm){
        putString("paytm", paytm);
    }

    public void setBank(String bank){
        putString("bank", bank);
    }

    /**
     * The key is accountNo; LoginManager fills it from the response field named account.
     */
    public void setAccountNo(String accountNo){
        putString("accountNo", accountNo);
    }

    public void setBranch(String branch){
        putString("branch", branch);
    }

    public void setIfsc(String ifsc){
        putString("ifsc", ifsc);
    }

    public void setPayee(String payee){
        putString("payee", payee);
    }

    public void setPan(String pan){
        putString("pan", pan);
    }

    public void setAadhaar(String aadhaar){
        putString("aadhaar", aadhaar);
    }

    public void setCountry(String country){
        putString("country", country);
    }

    /**
     * LoginManager treats a stored phone shorter than 10 characters, including the empty default,
     * as missing.
     */
    public void setPhone(String phone){
        putString("phone", phone);
    }

    public void setProfession(String profession){
        putString("profession", profession);
    }

    public void setGender(String gender){
        putString("gender", gender);
    }

    /**
     * An empty sponsor makes LoginManager call onSponsorMissing once the phone check has passed.
     */
    public void setSponsor(String sponsor){ putString("sponsor", sponsor);}

    public void setSponsorBonus(String sponsor_bonus) {putString("sponsor_bonus", sponsor_bonus);}

    public void setAvatar(String avatar){
        putString("avatar", avatar);
    }

    public void setDob(String dob){ putString("dob", dob); }

    public String getName(){
        return prefs.getString("name", "");
    }

    public String getUsername(){
        return prefs.getString("username", "");
    }

    public String getReferralUrl(){ return prefs.getString("referralUrl" ,""); }

    public String getPaytm(){
        return prefs.getString("paytm", "");}

    public String getEmail(){
        return prefs.getString("email", "");
    }

    public String getBank(){
        return prefs.getString("bank", "");
    }

    public String getAccountNo(){
        return prefs.getString("accountNo", "");
    }

    public String getIfsc(){
        return prefs.getString("ifsc", "");
    }

    public String getBranch(){ return prefs.getString("branch", "");}

    public String getPayee(){ return prefs.getString("payee","");}

    public String getCountry(){
        return prefs.getString("country", "");
    }

    public String getProfession(){
        return prefs.getString("profession", "");
    }

    public String getGender(){
        return prefs.getString("gender", "");
    }

    /**
     * The "" default gives a never-set phone a length of 0, which LoginManager counts as missing.
     */
    public String getPhone(){
        return prefs.getString("phone", "");
    }

    public String getSponsor(){ return prefs.getString("sponsor", ""); }

    public String getSponsorBonus() { return prefs.getString("sponsor_bonus", ""); }

    public String getAvatar(){
        return prefs.getString("avatar", "");
    }

}
