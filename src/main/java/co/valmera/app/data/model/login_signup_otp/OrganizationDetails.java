/*
 * Holds an organization's settings and counts, as carried by a login and by the org details reply.
 * Feature switches are ints rather than booleans (isStoreEnabled, isWatermarkActive, isPipEnabled
 * and the rest), and the comments below name 1 as on, so a missing switch reads as 0. The help
 * video and toolbar lists are kept as the very lists the setters get, with no copy, so a change to
 * such a list is seen by every holder. permissionAcceptance reuses the
 * UserLoginDetails.PermissionAcceptance type, the same one a login carries at its top level.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import java.util.ArrayList;

public class OrganizationDetails {
    private int id;
    private String name;
    private String orgCode;
    private int isContentStoreFeature;
    private int isStoreEnabled;
    private int isGroupStudyEnabled;
    private String youtubeKey;
    private int isWatermarkActive;
    /**
     * Counts such as totalStudents, totalSignedUp and totalStudyMaterial are ints that read 0 when
     * absent, so a 0 here may also be a count the reply left out.
     */
    private int totalStudents;
    /**
     * The dates, orgCreatedDate and appUsageStartDate, are kept as the server's strings; anything
     * that compares them must parse them first.
     */
    private String orgCreatedDate;
    private int totalSignedUp;
    private int totalStudyMaterial;
    private String appUsageStartDate;
    private String youtubeHtml;
    private int uxCamEnabled;
    /**
     * Both lists are null unless set, so a loop over getHelpVideos() or getToolbarItems() needs a
     * null check first.
     */
    private ArrayList<HelpVideoData> helpVideos;
    private ArrayList<ToolbarItem> toolbarItems;
    /**
     * appUrl and permissionAcceptance have getters only, so no code here sets them.
     */
    private String appUrl;
    private UserLoginDetails.PermissionAcceptance permissionAcceptance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public int getIsContentStoreFeature() {
        return isContentStoreFeature;
    }

    public void setIsContentStoreFeature(int isContentStoreFeature) {
        this.isContentStoreFeature = isContentStoreFeature;
    }

    public int getIsStoreEnabled() {
        return isStoreEnabled;
    }

    public void setIsStoreEnabled(int isStoreEnabled) {
        this.isStoreEnabled = isStoreEnabled;
    }

    public int getIsGroupStudyEnabled() {
        return isGroupStudyEnabled;
    }

    public void setIsGroupStudyEnabled(int isGroupStudyEnabled) {
        this.isGroupStudyEnabled = isGroupStudyEnabled;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public int getIsWatermarkActive() {
        return isWatermarkActive;
    }

    public void setIsWatermarkActive(int isWatermarkActive) {
        this.isWatermarkActive = isWatermarkActive;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public String getOrgCreatedDate() {
        return orgCreatedDate;
    }

    public void setOrgCreatedDate(String orgCreatedDate) {
        this.orgCreatedDate = orgCreatedDate;
    }

    public int getTotalSignedUp() {
        return totalSignedUp;
    }

    public void setTotalSignedUp(int totalSignedUp) {
        this.totalSignedUp = totalSignedUp;
    }

    public int getTotalStudyMaterial() {
        return totalStudyMaterial;
    }

    public void setTotalStudyMaterial(int totalStudyMaterial) {
        this.totalStudyMaterial = totalStudyMaterial;
    }

    public String getAppUsageStartDate() {
        return appUsageStartDate;
    }

    public void setAppUsageStartDate(String appUsageStartDate) {
        this.appUsageStartDate = appUsageStartDate;
    }

    public String getYoutubeHtml() {
        return youtubeHtml;
    }

    public void setYoutubeHtml(String youtubeHtml) {
        this.youtubeHtml = youtubeHtml;
    }

    public int getUxCamEnabled() {
        return uxCamEnabled;
    }

    public void setUxCamEnabled(int uxCamEnabled) {
        this.uxCamEnabled = uxCamEnabled;
    }

    public ArrayList<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        this.helpVideos = helpVideos;
    }

    public ArrayList<ToolbarItem> getToolbarItems() {
        return toolbarItems;
    }

    public void setToolbarItems(ArrayList<ToolbarItem> toolbarItems) {
        this.toolbarItems = toolbarItems;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public UserLoginDetails.PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    // Notifications (A16): whether the org shows promotional pushes (1 yes).
    private int isPromotionalNotificationsOn;

    /**
     * Returns the raw int; a reply without it gives 0, not the 1 that means yes.
     */
    public int getIsPromotionalNotificationsOn() {
        return isPromotionalNotificationsOn;
    }

    // Players (A19): whether the org lets videos go on in picture-in-picture (1).
    private int isPipEnabled;

    /**
     * Like the other switches, reads 0 when the reply leaves it out.
     */
    public int getIsPipEnabled() {
        return isPipEnabled;
    }

    // Students and people (A06): the lite app (1) has no enquiries, so sign-ups are not added to them.
    private int isAppLite;

    /**
     * A reply without the flag gives 0, which is not the lite value 1, so the org counts as a full
     * app.
     */
    public int getIsAppLite() {
        return isAppLite;
    }
}
