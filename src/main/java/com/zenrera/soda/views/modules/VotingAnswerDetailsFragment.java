/*
 * Shows the details of one voting answer option that arrives as a JSON string in the fragment
 * arguments. onCreate parses it with Gson and puts its label in the activity title. onCreateView
 * then flattens the option into an ordered list of typed rows and hands that list to
 * DetailsAdapter, which picks a field view by each row's type code and binds the row's data into
 * it. Audio and video rows carry click listeners that push a MediaPlayerFragment through the
 * inherited fragment event listener. Parsing must happen before the rows are built, since every
 * row is derived from the parsed option.
 */
package com.zenrera.soda.views.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Audio;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Video;
import com.zenrera.soda.data.model.module.ModuleJsonData.Voting.VotingAnswerOption;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.views.MediaPlayerFragment;
import com.zenrera.soda.views.fields.AudioField;
import com.zenrera.soda.views.fields.NonModuleHeaderField;
import com.zenrera.soda.views.fields.SectionHeaderField;
import com.zenrera.soda.views.fields.SeparatorField;
import com.zenrera.soda.views.fields.SlideShowField;
import com.zenrera.soda.views.fields.TextField;
import com.zenrera.soda.views.fields.VideoField;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VotingAnswerDetailsFragment extends BaseModuleFragment {
    /**
     * Bundle key shared by newInstance, which writes the JSON, and loadData, which reads it back.
     */
    private static final String ARG_ANSWER_OPTION_JSON = "arg_answer_option_json";

    /**
     * Parsed option. It stays null when there are no arguments or the JSON yields null, and then
     * createDetailsItems adds no rows and the list shows nothing.
     */
    private VotingAnswerOption mAnswerOption;

    /**
     * Rows in display order. The list is replaced on each onCreateView, and the adapter keeps a
     * reference to this same instance, not a copy.
     */
    private List<DetailsItem> mDetailsItems;
    private RecyclerView mRvDetails;

    /**
     * Stores the raw JSON in the arguments bundle rather than a field, so the value is still there
     * when the system recreates the fragment and onCreate parses it again.
     */
    public static VotingAnswerDetailsFragment newInstance(String votingAnswerOptionJson) {
        VotingAnswerDetailsFragment fragment = new VotingAnswerDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ANSWER_OPTION_JSON, votingAnswerOptionJson);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_voting_answer_details, container, false);
        // Must run before the adapter is created, since the adapter is handed this list instance.
        // An unparsed option gives an empty list and an empty RecyclerView.
        createDetailsItems();

        mRvDetails = (RecyclerView) rootView.findViewById(R.id.rv_details);
        mRvDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        DetailsAdapter adapter = new DetailsAdapter(getActivity(), mDetailsItems);
        mRvDetails.setAdapter(adapter);

        return rootView;
    }

    private void loadData() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives null, and Gson returns null for a null string, so the option
            // stays null and the title is left unchanged.
            String json = (String) args.get(ARG_ANSWER_OPTION_JSON);
            Gson gson = new Gson();
            VotingAnswerOption answerOption = gson.fromJson(json, VotingAnswerOption.class);
            mAnswerOption = answerOption;

            if (mAnswerOption != null) {
                // mTitle is inherited from BaseModuleFragment; the label is kept there and also
                // shown as the activity title.
                mTitle = mAnswerOption.label;
                getActivity().setTitle(mTitle);
            }
        }
    }

    /**
     * Row order is: slide show, header, then separator and description when a description exists,
     * then the audio section and the video section. For example, an option with valid photos, a
     * description, two audio tracks and no video yields eight rows: slide show, header, separator,
     * description, audio section header, audio, separator, audio.
     */
    private void createDetailsItems() {
        mDetailsItems = new ArrayList<>();

        if (mAnswerOption != null) {
            SlideShowItem slideShowItem = createSlideShowItem();
            HeaderItem headerItem = new HeaderItem(mAnswerOption);
            if (slideShowItem != null) {
                mDetailsItems.add(slideShowItem);
            }
            mDetailsItems.add(headerItem);

            // TextUtils.isEmpty is true for both null and an empty string, so either case skips
            // the separator and the description row together.
            if (!TextUtils.isEmpty(mAnswerOption.description)) {
                SeparatorItem separatorItem = new SeparatorItem();
                mDetailsItems.add(separatorItem);

                DescriptionItem descriptionItem = new DescriptionItem(mAnswerOption.description);
                mDetailsItems.add(descriptionItem);
            }

            mDetailsItems.addAll(createAudioItems());
            mDetailsItems.addAll(createVideoItems());
        }
    }

    /**
     * Returns null unless photos is non-null and reports isValid(). The photos are serialized back
     * to JSON because the slide show row, and SlideShowField.configure after it, take a string.
     */
    private SlideShowItem createSlideShowItem() {
        SlideShowItem slideShowItem = null;

        if (mAnswerOption.photos != null && mAnswerOption.photos.isValid()) {
            Gson gson = new Gson();
            String slideShowJson = gson.toJson(mAnswerOption.photos);
            slideShowItem = new SlideShowItem(slideShowJson);
        }

        return slideShowItem;
    }

    /**
     * Builds the audio section: a section header before the first track and a separator before
     * each later one, so n tracks give 2n rows. For example, three tracks give header, audio,
     * separator, audio, separator, audio. A null or empty list gives no rows at all, not even the
     * header.
     */
    private List<DetailsItem> createAudioItems() {
        List<DetailsItem> audioItems = new ArrayList<>();

        if (mAnswerOption.audio != null && mAnswerOption.audio.size() > 0) {
            for (int i = 0; i < mAnswerOption.audio.size(); i++) {
                if (i == 0) {
                    SectionHeaderItem audioHeaderItem = new SectionHeaderItem(getString(R.string.output_list_audio));
                    audioItems.add(audioHeaderItem);
                } else {
                    SeparatorItem separatorItem = new SeparatorItem();
                    audioItems.add(separatorItem);
                }

                // Each track gets its own listener, but the listener reads the track from the
                // clicked view. It relies on onBindViewHolder attaching it only to an AudioField
                // configured with that same track.
                AudioItem audioItem = new AudioItem(mAnswerOption.audio.get(i), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioField audioField = (AudioField) v;
                        Audio audio = audioField.getAudio();
                        // Asks the host, through the inherited listener, to show a
                        // MediaPlayerFragment built from the track's title, media URL and image
                        // URL.
                        mFragmentEventListener.onNewFragment(
                                MediaPlayerFragment.newInstance(
                                        audio.title,
                                        audio.media_url,
                                        audio.image_url),
                                null, true);
                    }
                });
                audioItems.add(audioItem);
            }
        }

        return audioItems;
    }

    /**
     * Builds the video section with the same shape as the audio one: a header before the first
     * video and a separator before each later one. That gives 2n rows for n videos, and nothing
     * for a null or empty list.
     */
    private List<DetailsItem> createVideoItems() {
        List<DetailsItem> videoItems = new ArrayList<>();

        if (mAnswerOption.video != null && mAnswerOption.video.size() > 0) {
            for (int i = 0; i < mAnswerOption.video.size(); i++) {
                if (i == 0) {
                    SectionHeaderItem videoHeaderItem = new SectionHeaderItem(getString(R.string.output_list_video));
                    videoItems.add(videoHeaderItem);
                } else {
                    SeparatorItem separatorItem = new SeparatorItem();
                    videoItems.add(separatorItem);
                }

                VideoItem videoItem = new VideoItem(mAnswerOption.video.get(i), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoField videoField = (VideoField) v;
                        Video video = videoField.getVideo();
                        // Videos pass null in place of an image URL; only the title and media URL
                        // are taken from the clicked VideoField.
                        mFragmentEventListener.onNewFragment(
                                MediaPlayerFragment.newInstance(
                                        video.title,
                                        video.media_url,
                                        null),
                                null, true);
                    }
                });
                videoItems.add(videoItem);
            }
        }

        return videoItems;
    }

    @Override
    public void displaySnackbar(String message) {
        // Anchors the snackbar on the list view, which is only assigned in onCreateView.
        displaySnackbar(mRvDetails, message);
    }

    @Override
    protected boolean showShortcutMenuItem() {
        return false;
    }

    @Override
    public boolean onBack() {
        // Returns false: nothing in this screen consumes the back press, so it is left to the
        // caller.
        return false;
    }

    /**
     * Base for the row models. Each subclass returns one fixed code from getType, which the
     * adapter uses both as the RecyclerView view type and to choose the cast when binding. Every
     * code must therefore be distinct and match a case in both adapter switches.
     */
    private abstract class DetailsItem {
        static final int TYPE_HEADER = 0;
        static final int TYPE_SECTION_HEADER = 1;
        static final int TYPE_SEPARATOR = 2;
        static final int TYPE_SLIDE_SHOW = 3;
        static final int TYPE_AUDIO = 4;
        static final int TYPE_VIDEO = 5;
        static final int TYPE_DESCRIPTION = 6;

        public abstract int getType();
    }

    /**
     * Carries the whole parsed option, which the header field renders through
     * configureVotingOptionDetailsHeader.
     */
    private class HeaderItem extends DetailsItem {
        private VotingAnswerOption mVotingAnswerOption;

        public HeaderItem(VotingAnswerOption votingAnswerOption) {
            mVotingAnswerOption = votingAnswerOption;
        }

        public VotingAnswerOption getVotingAnswerOption() {
            return mVotingAnswerOption;
        }

        @Override
        public int getType() {
            return TYPE_HEADER;
        }
    }

    private class SectionHeaderItem extends DetailsItem {
        private String mTitle;

        public SectionHeaderItem(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        @Override
        public int getType() {
            return TYPE_SECTION_HEADER;
        }
    }

    /**
     * Carries no data; onBindViewHolder leaves separator views as created.
     */
    private class SeparatorItem extends DetailsItem {
        public SeparatorItem() {}

        @Override
        public int getType() {
            return TYPE_SEPARATOR;
        }
    }

    private class SlideShowItem extends DetailsItem {
        private String mSlideShowJson;

        public SlideShowItem(String slideShowJson) {
            mSlideShowJson = slideShowJson;
        }

        public String getSlideShowJson() {
            return mSlideShowJson;
        }

        @Override
        public int getType() {
            return TYPE_SLIDE_SHOW;
        }
    }

    /**
     * Pairs one audio track with its click listener. The adapter applies both on every bind, so a
     * recycled AudioField always gets the track and listener of its current row.
     */
    private class AudioItem extends DetailsItem {
        private Audio mAudio;

        private View.OnClickListener mOnClickListener;

        public AudioItem(Audio audio, View.OnClickListener onClickListener) {
            mAudio = audio;
            mOnClickListener = onClickListener;
        }

        public Audio getAudio() {
            return mAudio;
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        @Override
        public int getType() {
            return TYPE_AUDIO;
        }
    }

    private class VideoItem extends DetailsItem {
        private Video mVideo;

        private View.OnClickListener mOnClickListener;

        public VideoItem(Video video, View.OnClickListener onClickListener) {
            mVideo = video;
            mOnClickListener = onClickListener;
        }

        public Video getVideo() {
            return mVideo;
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        @Override
        public int getType() {
            return TYPE_VIDEO;
        }
    }

    /**
     * Holds the description text; createDetailsItems only creates this row when the text is
     * non-empty.
     */
    private class DescriptionItem extends DetailsItem {
        private String mContent;

        public DescriptionItem(String content) {
            mContent = content;
        }

        public String getContent() {
            return mContent;
        }

        @Override
        public int getType() {
            return TYPE_DESCRIPTION;
        }
    }

    /**
     * Static, so it cannot reach the fragment. It gets the context for building field views
     * through the constructor and reads rows from the list it was given.
     */
    public static class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.ViewHolder> {
        private Context mContext;
        private List<DetailsItem> mDetailsItems;

        public DetailsAdapter(Context context, List<DetailsItem> itemList) {
            mContext = context;
            mDetailsItems = itemList;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // viewType is the row's getType value, passed on by getItemViewType. Any unknown code
            // falls back to a TextField, so the default branch in onBindViewHolder can still cast
            // it.
            switch (viewType) {
                case DetailsItem.TYPE_HEADER:
                    view = new NonModuleHeaderField(mContext);
                    break;
                case DetailsItem.TYPE_SECTION_HEADER:
                    view = new SectionHeaderField(mContext);
                    break;
                case DetailsItem.TYPE_SEPARATOR:
                    view = new SeparatorField(mContext);
                    break;
                case DetailsItem.TYPE_SLIDE_SHOW:
                    view = new SlideShowField(mContext);
                    break;
                case DetailsItem.TYPE_AUDIO:
                    view = new AudioField(mContext);
                    break;
                case DetailsItem.TYPE_VIDEO:
                    view = new VideoField(mContext);
                    break;
                case DetailsItem.TYPE_DESCRIPTION:
                    view = new TextField(mContext);
                    break;
                default:
                    view = new TextField(mContext);
                    break;
            }

            // Fields are created in code, not inflated against the parent, so the RecyclerView
            // layout params are set here: full width, height wrapped to content.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(layoutParams);

            RecyclerView.ViewHolder viewHolder = new ViewHolder(view);

            return (ViewHolder) viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DetailsItem item = mDetailsItems.get(position);

            // Mirrors the switch in onCreateViewHolder. Since getItemViewType reported this row's
            // type, itemView is the field created for that type and each cast holds.
            switch (item.getType()) {
                case DetailsItem.TYPE_HEADER:
                    NonModuleHeaderField moduleHeader = (NonModuleHeaderField) holder.itemView;
                    moduleHeader.configureVotingOptionDetailsHeader(((HeaderItem) item).getVotingAnswerOption());
                    break;
                case DetailsItem.TYPE_SECTION_HEADER:
                    SectionHeaderField sectionHeader = (SectionHeaderField) holder.itemView;
                    sectionHeader.setTitle(((SectionHeaderItem) item).getTitle());
                    break;
                case DetailsItem.TYPE_SEPARATOR:
                    break;
                case DetailsItem.TYPE_SLIDE_SHOW:
                    SlideShowField slideShowField = (SlideShowField) holder.itemView;
                    slideShowField.configure(((SlideShowItem) item).getSlideShowJson());
                    break;
                case DetailsItem.TYPE_AUDIO:
                    AudioField audioField = (AudioField) holder.itemView;
                    AudioItem audioItem = (AudioItem) item;
                    audioField.configure(audioItem.getAudio());
                    // The listener is set on each bind so a recycled field never keeps the
                    // listener of the row it showed before.
                    audioField.setOnClickListener(audioItem.getOnClickListener());
                    break;
                case DetailsItem.TYPE_VIDEO:
                    VideoField videoField = (VideoField) holder.itemView;
                    VideoItem videoItem = (VideoItem) item;
                    videoField.configure(videoItem.getVideo());
                    videoField.setOnClickListener(videoItem.getOnClickListener());
                    break;
                case DetailsItem.TYPE_DESCRIPTION:
                    TextField descriptionField = (TextField) holder.itemView;
                    DescriptionItem descriptionItem = (DescriptionItem) item;
                    descriptionField.setValue(descriptionItem.getContent());
                    GeneralUtils.setAttributedText(descriptionField.getValueView(), descriptionItem.getContent());
                    break;
                default:
                    // Placeholder for unknown item types
                    TextField defaultField = (TextField) holder.itemView;
                    // Shows, for example, "Position: 3" and the row's class name, so an unhandled
                    // row is visible rather than blank.
                    defaultField.setTitle("Position: " + position);
                    defaultField.setValue("Type: " + item.getClass());
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mDetailsItems.size();
        }

        /**
         * Returns the row's own code. RecyclerView passes it to onCreateViewHolder and only reuses
         * views between rows with the same code.
         */
        @Override
        public int getItemViewType(int position) {
            DetailsItem detailsItem = mDetailsItems.get(position);
            return detailsItem.getType();
        }
    }
}
