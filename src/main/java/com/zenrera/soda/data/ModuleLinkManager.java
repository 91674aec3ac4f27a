/*
 * Rebuilds the stored module links from the module_links records in DataManager's entity data.
 * processEntityData deletes the existing links first, then turns each record into a ModuleLink.
 * The active flag goes through StringUtils, the from and to module fields go through Gson into
 * typed objects, and the button field is read key by key from a JSON object. A malformed field is
 * logged and skipped without dropping the record. Only links whose active flag is true are saved,
 * and nothing is saved when none qualify.
 */
package com.zenrera.soda.data;

import android.content.Context;

import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.modulelinks.ModuleLink;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkButton;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule;
import com.zenrera.soda.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ModuleLinkManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * reached through getInstance.
     */
    private static ModuleLinkManager ourInstance = new ModuleLinkManager();

    public static ModuleLinkManager getInstance() {
        return ourInstance;
    }

    private ModuleLinkManager() {
    }

    /**
     * Replaces the links rather than merging them. After this runs, the store holds only the
     * active links from the current entity data.
     */
    public void processEntityData(Context context) {
        DataManager dataManager = DataManager.getInstance();

        // Deletion runs before the null check, so a null module_links list still clears the links
        // saved earlier.
        dataManager.deleteModuleLinks();

        List<ModuleRecord> dataModuleRecords = dataManager.getEntityData().realmGet$module_links();
        if (dataModuleRecords != null) {
            List<ModuleLink> moduleLinks = new ArrayList<>();

            for (ModuleRecord dataModuleRecord : dataModuleRecords) {
                ModuleLink moduleLink = new ModuleLink();

                // Is the link active?
                if (dataModuleRecord.hasFieldValue("active")) {
                    // A record with no active field keeps ModuleLink's default value for active,
                    // and that default decides whether the filter below keeps it.
                    moduleLink.realmSet$active(StringUtils.booleanValue(dataModuleRecord.getFieldValue("active")));
                }

                // From module
                if (dataModuleRecord.hasFieldValue("from_module")) {
                    String jsonString = dataModuleRecord.getFieldValue("from_module");
                    try {
                        // If Gson fails, from_module stays unset, but the link is still built and
                        // added.
                        ModuleLinkFromModule fromModule = new Gson().fromJson(jsonString, ModuleLinkFromModule.class);

                        moduleLink.realmSet$from_module(fromModule);
                    } catch (Throwable t) {
                        Timber.w(t.getLocalizedMessage() + " - MODULE LINKS: From module data contains invalid JSON: " + jsonString);
                    }
                }

                // To module
                if (dataModuleRecord.hasFieldValue("to_module")) {
                    String jsonString = dataModuleRecord.getFieldValue("to_module");
                    try {
                        // Same handling as from_module: invalid JSON leaves to_module unset
                        // without dropping the link.
                        ModuleLinkToModule toModule = new Gson().fromJson(jsonString, ModuleLinkToModule.class);

                        moduleLink.realmSet$to_module(toModule);
                    } catch (Throwable t) {
                        Timber.w(t.getLocalizedMessage() + " - MODULE LINKS: To module data contains invalid JSON: " + jsonString);
                    }
                }

                // Button
                if (dataModuleRecord.hasFieldValue("button")) {
                    String jsonString = dataModuleRecord.getFieldValue("button");
                    try {
                        // The button is attached before parsing, so invalid JSON still leaves the
                        // link with an empty ModuleLinkButton rather than none.
                        moduleLink.realmSet$button(new ModuleLinkButton());

                        JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();

                        if (jsonObject.has("name")) {
                            moduleLink.realmGet$button().realmSet$name(jsonObject.get("name").getAsString());
                        }

                        if (jsonObject.has("group")) {
                            // getAsString returns the text of a string or number primitive, so "3"
                            // and 3 both become 3. A value like "3.5" fails parseInt, is logged,
                            // and the remaining keys are still read.
                            String group = jsonObject.get("group").getAsString();
                            if (group != null) {
                                try {
                                    moduleLink.realmGet$button().realmSet$group(Integer.parseInt(group));
                                } catch (Throwable t) {
                                    Timber.w(t.getLocalizedMessage() + " - MODULE LINKS: Button data contains invalid integer 'group': " + group);
                                }
                            }
                        }

                        if (jsonObject.has("after_rank")) {
                            String afterRank = jsonObject.get("after_rank").getAsString();
                            if (afterRank != null) {
                                try {
                                    moduleLink.realmGet$button().realmSet$after_rank(Integer.parseInt(afterRank));
                                } catch (Throwable t) {
                                    Timber.w(t.getLocalizedMessage() + " - MODULE LINKS: Button data contains invalid integer 'after_rank': " + afterRank);
                                }
                            }
                        }

                        if (jsonObject.has("before_key")) {
                            moduleLink.realmGet$button().realmSet$before_key(jsonObject.get("before_key").getAsString());
                        }

                        if (jsonObject.has("style")) {
                            // Stored raw, as given in the JSON; converting it to a style is left
                            // to ModuleLinkButton.
                            moduleLink.realmGet$button().realmSet$styleRaw(jsonObject.get("style").getAsString());
                        }

                        if (jsonObject.has("combine")) {
                            String combine = jsonObject.get("combine").getAsString();
                            if (combine != null) {
                                try {
                                    moduleLink.realmGet$button().realmSet$combine(StringUtils.booleanValue(combine));
                                } catch (Throwable t) {
                                    Timber.w(t.getLocalizedMessage() + " - MODULE LINKS: Button data contains invalid boolean 'combine': " + combine);
                                }
                            }
                        }

                        if (jsonObject.has("combine_menu_label")) {
                            moduleLink.realmGet$button().realmSet$combine_menu_label(jsonObject.get("combine_menu_label").getAsString());
                        }
                    } catch (Throwable t) {
                        // Also catches non-object JSON, where getAsJsonObject throws. Any button
                        // keys set before the error are kept.
                        Timber.w(t.getLocalizedMessage() + " - MODULE LINKS: Button data contains invalid JSON: " + jsonString);
                    }
                }

                moduleLinks.add(moduleLink);
            }

            // Only keep active links
            List<ModuleLink> validatedModuleLinks = new ArrayList<>();
            for (ModuleLink link : moduleLinks) {
                if (link.realmGet$active()) {
                    validatedModuleLinks.add(link);
                }
            }

            // An empty list skips the save. Because the old links were already deleted, the store
            // is left with no links.
            if (validatedModuleLinks.size() > 0) {
                dataManager.saveModuleLinks(validatedModuleLinks);
            }
        }
    }
}
