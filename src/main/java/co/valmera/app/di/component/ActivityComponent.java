/*
 * Declares the Dagger component that sets the @Inject members of each listed screen and fragment,
 * one inject overload per class. Bindings come from ActivityModule, ViewModelModule and only those
 * AppComponent types it exposes through provision methods, and Dagger checks at build time that
 * every injected member resolves. @PerActivity bindings live once per component instance and are
 * shared by all it injects. The generated builder throws IllegalStateException from build() if no
 * AppComponent was given.
 */
package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.di.module.ViewModelModule;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.checkUser.CheckUserActivity;
import co.valmera.app.ui.common.deeplink.DeepLinkActivity;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import dagger.Component;

/** One per screen, built in BaseActivity on the application component. */
@PerActivity
@Component(dependencies = AppComponent.class, modules = {ActivityModule.class, ViewModelModule.class})
public interface ActivityComponent {
    // Dagger picks the injector from the argument's declared type, so an object passed here as a
    // BaseActivity gets only BaseActivity's members; a subclass with fields of its own needs its
    // own overload below and must be passed as that type.
    void inject(BaseActivity activity);

    // Each overload's generated injector also sets inherited @Inject members, superclass ones
    // first, so a listed subclass of BaseActivity needs no second call through the overload above.
    void inject(CheckUserActivity activity);

    // OtpActivity and the OtpFragment further down are different types with different injectors,
    // so one call never fills the other.
    void inject(OtpActivity activity);

    // Injected fields stay at their defaults, null for objects, until this call returns, so a
    // screen must make it before anything reads them.
    void inject(SignUpActivityV2 activity);

    void inject(AfterTutorSignupActivity activity);

    // Dagger sets @Inject fields from generated code in the class's package, so they cannot be
    // private; making one private, or adding one whose type has no binding here, fails the build
    // rather than the running app.
    void inject(DeepLinkActivity activity);

    // The homes, their tabs and the screens they open (A03).
    void inject(co.valmera.app.ui.tutor.home.HomeActivity activity);

    void inject(co.valmera.app.ui.student.home.StudentHomeActivity activity);

    // From here on, types are written with full package names rather than imported; Dagger needs
    // only the type, and overloads whose classes share a simple name stay distinct this way.
    void inject(co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.options.CategoryActivity activity);

    void inject(co.valmera.app.ui.common.surveymonkey.SMSurveyActivity activity);

    void inject(co.valmera.app.ui.tutor.signups.SignUpsActivity activity);

    void inject(co.valmera.app.ui.parent.linkstudent.SearchStudentActivity activity);

    void inject(co.valmera.app.ui.common.freeresources.FreeResourcesActivity activity);

    // A fragment shares its host's @PerActivity objects only if it is injected through the same
    // component instance the host used; a component built afresh for the fragment hands it new
    // ones.
    void inject(co.valmera.app.ui.common.home.HomeFragment fragment);

    void inject(co.valmera.app.ui.student.home.batcheslist.BatchesFragment fragment);

    // Unscoped bindings from ActivityModule are built anew for each field that asks, even within
    // one inject call; only @PerActivity ones are reused.
    void inject(co.valmera.app.ui.common.store.StoreFragment fragment);

    // A class here that injects ViewModelFactory needs its map contributed by this component's
    // modules or AppComponent, or the build fails; a ViewModel class missing from that map fails
    // only at run time, in ViewModelFactory.create.
    void inject(co.valmera.app.ui.common.profile.ProfileFragment fragment);

    void inject(co.valmera.app.ui.common.profile.details.DetailsFragment fragment);

    void inject(co.valmera.app.ui.common.profile.settings.SettingsFragment fragment);

    void inject(co.valmera.app.ui.common.settings.SettingsActivity activity);

    void inject(co.valmera.app.ui.common.splash.KSplashActivity activity);

    // Calling inject again on the same object sets its fields again: @PerActivity bindings yield
    // the same objects, unscoped ones new objects.
    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.OtpFragment fragment);

    // Enquiries (A25).
    void inject(co.valmera.app.ui.tutor.enquiry.list.EnquiriesActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.list.filter.EnquiryFilterActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.enterdetails.EnquiryDetailsFragment fragment);
    // Chat (A14/A15)
    void inject(co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity activity);

    void inject(co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity activity);

    void inject(co.valmera.app.ui.common.chat.conversationinfo.ConversationInfoActivity activity);

    // Chat screens come from both the chat and chatV2 packages; moving a class between packages
    // changes the full name written here, so its overload must follow or the build fails.
    void inject(co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity activity);

    // ChatsListFragment lives under the tutor home package yet is grouped with chat; Dagger
    // ignores the order of overloads and the headings, so groups can be rearranged.
    void inject(co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment fragment);

    // Profiles and account billing (A07).
    void inject(co.valmera.app.ui.common.userprofile.UserProfileActivity activity);

    // Dagger implements this interface as DaggerActivityComponent, writing one method per overload
    // that hands the object to that class's generated members injector.
    void inject(co.valmera.app.ui.common.profile.tabs.ProfileTabFragment fragment);

    void inject(co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity activity);

    void inject(co.valmera.app.ui.common.profile.EditProfileActivity activity);

    void inject(co.valmera.app.ui.common.edituserprofile.EditUserProfile activity);

    void inject(co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment fragment);

    void inject(co.valmera.app.ui.common.creditmanagement.CreditManagementActivity activity);

    void inject(co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity activity);

    void inject(co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity activity);

    void inject(co.valmera.app.ui.common.utils.CommonOnlinePayActivity activity);

    // Notifications (A16): the panel and its tabs, create/edit, recipients, landing screen, details.
    void inject(co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity activity);

    void inject(co.valmera.app.ui.screens.notifications.list.NotificationsFragment fragment);

    void inject(co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.landing.LandingActivity activity);

    void inject(co.valmera.app.ui.common.notifications.details.NotificationDetailActivity activity);
    // Batches, timetable, tutor reports and batch details (A04, A05).
    void inject(co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.CreateBatchActivity activity);

    // Injecting an activity never injects its fragments: CreateBatchActivity's injector sets only
    // the activity's members, so BatchInfoFragment makes its own call.
    void inject(co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment fragment);

    void inject(co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment fragment);

    void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.createclass.UpdateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity activity);

    void inject(co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment fragment);

    void inject(co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity activity);

    void inject(co.valmera.app.ui.tutor.home.dashboard.DashboardFragment fragment);

    // @PerActivity objects are held by the component instance, so they last as long as it is
    // referenced; building a new component for the same screen gives new objects.
    void inject(co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity activity);

    // Homework (A11): the batch tab, the form and its host, one homework's submissions, picking students.
    void inject(co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.createupdate.HomeworkCreateUpdateFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity activity);

    // Players, offline downloads, live classes and web views (A19).
    void inject(co.valmera.app.ui.common.offline.download.OfflineDownloadActivity activity);

    // Bindings in ActivityModule may be unscoped or @PerActivity; a binding with any other scope
    // makes Dagger reject this component at build time.
    void inject(co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity activity);

    void inject(co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity activity);

    void inject(co.valmera.app.ui.common.live.LiveClassesFragment fragment);

    void inject(co.valmera.app.ui.common.zoom.ZoomWebViewActivity activity);

    void inject(co.valmera.app.ui.common.aboutus.CommonWebViewActivity activity);

    // Attendance and announcements (A08, A13).
    void inject(co.valmera.app.ui.tutor.attendance.AttendanceActivity activity);

    void inject(co.valmera.app.ui.student.attendance.StudentAttendanceFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity activity);

    void inject(co.valmera.app.ui.tutor.composemessage.CreateMessageActivity activity);

    // Tests.
    void inject(co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment fragment);

    void inject(co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity activity);

    void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity activity);

    void inject(co.valmera.app.ui.student.dashboard.StudentDashboardFragment fragment);

    void inject(co.valmera.app.ui.tutor.createtest.CreateTestActivity activity);

    void inject(co.valmera.app.ui.common.customgrading.CustomGradingActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity activity);

    // When CreateTestActivity, SelectChapterFragment and SelectTopicFragment are injected by one
    // component instance, a @PerActivity object all three ask for is created once and seen by all
    // three; a second component instance would make a second one.
    void inject(co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment fragment);

    void inject(co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment fragment);

    // Study material, free resources and batch videos (A17, A18).
    void inject(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment fragment);

    void inject(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity activity);

    void inject(co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity activity);

    void inject(co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity activity);

    void inject(co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity activity);

    void inject(co.valmera.app.ui.common.counselling.CounsellingActivity activity);

    // The course store (A20).
    void inject(co.valmera.app.ui.common.videostore.categoryListing.CategoryListingActivity activity);

    // A type bound inside AppComponent but not returned by one of its provision methods cannot be
    // injected here; the build fails until AppComponent exposes it.
    void inject(co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity activity);

    void inject(co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.ContentActivity activity);

    void inject(co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.content.ContentFragment fragment);

    void inject(co.valmera.app.ui.common.store.course.updates.UpdatesFragment fragment);

    // The course store's authoring (A21).
    void inject(co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.faculties.StoreFacultiesActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity activity);

    // Students and people (A06).
    void inject(co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment fragment);

    void inject(co.valmera.app.ui.common.selectcontacts.SelectContactsFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.addstudent.AddStudentsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity activity);

    void inject(co.valmera.app.ui.tutor.deleteuser.DeleteUserActivity activity);

    void inject(co.valmera.app.ui.tutor.editstudentparent.EditStudentParentActivity activity);

    // Fees and payments (A23).
    void inject(co.valmera.app.ui.tutor.feemanagement.PaymentsActivity activity);

    // The unpaid, upcoming and paid tabs each make their own call; when they and PaymentsActivity
    // use one component instance, a @PerActivity object they all request is a single object.
    void inject(co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment fragment);

    void inject(co.valmera.app.ui.tutor.feemanagement.upcoming.UpcomingFragment fragment);

    void inject(co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment fragment);

    void inject(co.valmera.app.ui.tutor.feemanagement.students.list.PaymentStudentsFragment fragment);

    void inject(co.valmera.app.ui.student.payfee.PayFeeActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity activity);

    // Fee records and setup (A24).
    void inject(co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity activity);

    void inject(co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity activity);

    void inject(co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment fragment);

    void inject(co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity activity);

    // The parameter is named fragment, but Dagger keys the overload only on its type,
    // LeaderboardRequest; the name plays no part in which injector runs.
    void inject(co.valmera.app.ui.common.leaderboard.LeaderboardRequest fragment);

    void inject(co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity activity);

    // Homework submissions (A12).
    void inject(co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity activity);

    // Coupons (A22): listing and creation; a coupon's details, courses, students, usage and history.
    void inject(co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponShare.CouponShare activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory activity);

    // Deleting an overload while a class still calls inject with itself makes the call bind to an
    // overload for a listed supertype if there is one, BaseActivity for activities extending it,
    // leaving the class's own fields unset; with no such supertype the call stops compiling.
    void inject(co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity activity);
}
