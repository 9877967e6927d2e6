/*
 * Entry point the mod loader constructs once at startup. It registers the content registries on
 * the mod event bus, initialises each packet channel and registers the common, server and client
 * config specs. Several of these specs get their own named files, so they do not share the default
 * config file.
 */
package dev.lanterns.space;

import dev.lanterns.space.alien.AlienContent;
import dev.lanterns.space.client.SpaceClientConfig;
import dev.lanterns.space.corps.CorpsConfig;
import dev.lanterns.space.corps.CorpsContent;
import dev.lanterns.space.corps.CorpsNetwork;
import dev.lanterns.space.lantern.AbilityNetwork;
import dev.lanterns.space.lantern.FlightCombat;
import dev.lanterns.space.lantern.FlightNetwork;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternCreative;
import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.RinglessCasting;
import dev.lanterns.space.lantern.backup.BackupNetwork;
import dev.lanterns.space.lantern.emotion.EmotionNetwork;
import dev.lanterns.space.lantern.recruitment.RecruitmentNetwork;
import dev.lanterns.space.lantern.recruitment.WillRecruitment;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The annotation value must equal ID, because the loader matches it against the mod id declared in
 * the mod metadata.
 */
@Mod(SpaceMod.ID)
public final class SpaceMod {
    /**
     * Namespace shared by resource locations, config file names and the event subscribers in this
     * package.
     */
    public static final String ID = "lanternsspace";

    public SpaceMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SpaceConfig.SPEC);
        // Each content class receives the same mod event bus, so its registrations run when that
        // bus fires its registry events.
        LanternContent.register(FMLJavaModLoadingContext.get().getModEventBus());
        CorpsContent.register(FMLJavaModLoadingContext.get().getModEventBus());
        AlienContent.register(FMLJavaModLoadingContext.get().getModEventBus());
        LanternCreative.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Each init call registers messages on its own channel, so running them here places every
        // channel before any connection is made.
        CorpsNetwork.init();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CorpsConfig.SPEC, "lanternsspace-corps.toml");
        SpaceNetwork.init();
        RecruitmentNetwork.init();
        // SERVER configs load per world, so recruitment values can differ between saves, while
        // COMMON specs load once.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, WillRecruitment.CONFIG,
                "lanternsspace-recruitment.toml");
        LanternNetwork.init();
        AbilityNetwork.init();
        RinglessCasting.init();
        FlightNetwork.init();
        FlightCombat.init();
        EmotionNetwork.init();
        // FlightTuning registers two specs, one for the server side and one for the client side,
        // each using the default file name for its type.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, FlightTuning.SERVER);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, FlightTuning.CLIENT);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SpaceClientConfig.SPEC,
                "lanternsspace-space-client.toml");
        BackupNetwork.init();
    }
}
