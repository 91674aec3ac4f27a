package com.zenrera.soda.views.modules;

/**
 * CAMPAIGNS module: the campaigns as a list of names and pictures (OutputListModuleFragment's list
 * with search and sorting). A tap opens the campaign in RecordDetailsFragment, which shows the
 * campaign header, media and the buttons linking to its campaign actions (prepared e-mails).
 */
public class CampaignsModuleFragment extends OutputListModuleFragment {
}
