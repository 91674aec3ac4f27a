package com.zenrera.soda.views.modules;

/**
 * LOCATIONS module: the places of the module as an output list (list or map, search, sort by rank,
 * distance or name). It is the output list screen with the places' addresses shown under their
 * names: OutputListModuleFragment shows the address line only for this class. A tap opens the
 * place in RecordDetailsFragment, which gives LOCATIONS records their own header.
 */
public class LocationsModuleFragment extends OutputListModuleFragment {
}
