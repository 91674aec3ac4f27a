package com.zenrera.soda.views.modules;

/**
 * PLAINLIST module, also used for an external data source result of type plainlist: the module's
 * records as a plain list of names and pictures with search and rank/distance/name sorting (and
 * the reset/refresh items of a temp module). The list screen is OutputListModuleFragment, whose
 * rows, sort preference ("pref_plain_sort_by_index") and items are the plain list's; records open
 * in RecordDetailsFragment, which treats PLAINLIST like OUTPUT_LIST.
 */
public class PlainListModuleFragment extends OutputListModuleFragment {
}
