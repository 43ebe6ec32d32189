// The one short example: it does the host's part (starts the host stand-in with the mod, builds a
// small world, plays the scenario) and prints what the mod did.
package taczgore.example;

import com.jalnevia.taczgore.TaczVoxelGore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.jalnevia.taczgore.block.BloodDecalBlock;
import com.jalnevia.taczgore.block.BloodDecalBlockEntity;
import com.jalnevia.taczgore.client.WoundGallery;
import com.jalnevia.taczgore.config.GoreSettings;
import com.jalnevia.taczgore.entity.BloodPoolEntity;
import com.jalnevia.taczgore.entity.BloodSplatEntity;
import com.jalnevia.taczgore.entity.GibChunkEntity;
import com.jalnevia.taczgore.gore.WoundBook;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;

import java.util.TreeMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.ModListScreen;
import com.jalnevia.taczgore.client.GibModelLoader;
import com.jalnevia.taczgore.client.GoreSkinPainter;
import com.jalnevia.taczgore.client.RandomSkin;
import com.jalnevia.taczgore.client.WoundUV;
import com.jalnevia.taczgore.gore.BulletWound;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Plays the host's part for the mod in a single run: main works through seven printed sections in
 * order. Later sections reuse the levels, the stone room and the players set up by earlier ones,
 * so the sections cannot be reordered or run alone. The private helpers spawn, shoot, tick and
 * report against the server level, and the counts come from the everywhere() box.
 */
public final class GoreExample {
    private GoreExample() {}

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        // All paths are relative to the working directory, so the run must start from the
        // directory that holds example/pack; the config file and the target folder are made under
        // it.
        Path gameDir = Path.of(".");
        Path configFile = gameDir.resolve("config/taczgore-common.toml");

        System.out.println("== 1. Mod start ==");
        // A config file left by an older version, still holding the old gib defaults.
        Files.createDirectories(configFile.getParent());
        // The file is written before ModLoader.load, so the mod starts against these three old gib
        // values; the same path is read back after the load and again in the settings section.
        Files.writeString(configFile, "[gore.gibs]\nsizeMultiplier = 0.5\nvelocityMultiplier = 0.5\nslideSpeedMultiplier = 0.4\n");
        System.out.println("old config: sizeMultiplier 0.5, velocityMultiplier 0.5, slideSpeedMultiplier 0.4");
        // The returned loader is kept: its subscribers are printed now, and its context builds the
        // Mods screen at the end of the settings section.
        ModLoader loader = ModLoader.load(TaczVoxelGore.class, gameDir);
        // Walks every registry in ForgeRegistries.ORDER and prints only the entries whose key's
        // m_135827_() equals MOD_ID, so entries under other ids are left out.
        for (ForgeRegistry<?> registry : ForgeRegistries.ORDER)
            for (Map.Entry<ResourceLocation, ?> e : registry.getEntries().entrySet())
                if (e.getKey().m_135827_().equals(TaczVoxelGore.MOD_ID))
                    System.out.println("registered " + registry.getRegistryName().m_135815_() + " " + e.getKey());
        System.out.println("event subscribers: " + loader.subscribers().stream().map(Class::getSimpleName).toList());
        System.out.println("config file: " + configFile.normalize());
        // Reads the file after the mod has started, so these lines can be set beside the old
        // values printed before the load; the pattern allows leading spaces but needs exactly one
        // space on each side of the equals sign.
        for (String line : Files.readAllLines(configFile))
            if (line.matches("\\s*(sizeMultiplier|velocityMultiplier|slideSpeedMultiplier|damagePerGib|lifeTicks) = .*"))
                System.out.println("  " + line.trim());

        // The report helper reads this client level back through level.client() and compares its
        // copies with the server's entities.
        ServerLevel server = new ServerLevel();
        ClientLevel client = new ClientLevel();
        server.connect(client);
        // The settings section counts client gibs through this same f_91073_ field.
        Minecraft.m_91087_().f_91073_ = client;
        // The integrated server wraps the one server level, and the wound section later calls
        // reloadResources() on this same object.
        IntegratedServer integrated = new IntegratedServer(java.util.List.of(server));
        Minecraft.m_91087_().setServer(integrated);
        integrated.start();
        System.out.println("server started: reload listeners ran");

        System.out.println();
        System.out.println("== 2. Gun hits and kills, gibs, splats and pools ==");
        // A stone room: floor at y 0, a low ceiling at y 3, walls at x 2 and around the edge.
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) {
                // The loop covers x and z from -16 to 16 and fills y 1 and 2 where x is 2 or
                // either coordinate is ±16. Section 4 relies on the x 2 wall, both for its wall
                // decal and for the refused placement at (2, 1, 7).
                server.m_7731_(new BlockPos(x, 0, z), Blocks.f_50069_.m_49966_(), 3);
                server.m_7731_(new BlockPos(x, 3, z), Blocks.f_50069_.m_49966_(), 3);
                if (x == 2 || Math.abs(x) == 16 || Math.abs(z) == 16) for (int y = 1; y <= 2; y++) server.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
            }
        // The shooter at (-5, 1, 0) is on the same side of the x 2 wall as the zombie at (0.5, 1,
        // 0.5). It is the source of every shot until the gunner takes over in section 6.
        Player shooter = new Player(server);
        shooter.m_6034_(-5, 1, 0);
        Mob zombie = spawn(server, EntityType.f_20501_, 0.5, 1, 0.5);
        // With 40 passed here, the body hit of 10 and the head hit of 12 add up to 22. The third
        // hit of 20 brings the total to 42, and only that call to shoot sees m_21223_() cross from
        // above 0 to 0 or below, so only that call posts the kill event.
        zombie.m_21153_(40);
        Mob skeleton = spawn(server, EntityType.f_20524_, 0.5, 1, -5.5);
        shoot(server, shooter, zombie, 10, false);
        report("zombie hit in the body for 10", server, zombie);
        // Ten ticks between hits let one shot's gibs and splats move before the next shot. Both
        // shoot and report clear the particle and sound lists, so each report lists only what came
        // after the last clear.
        tick(server, 10);
        shoot(server, shooter, zombie, 12, true);
        report("zombie hit in the head for 12", server, zombie);
        tick(server, 10);
        shoot(server, shooter, zombie, 20, false);
        report("zombie killed with 20 (its death forgot the two wounds, the kill noted one)", server, zombie);
        tick(server, 10);
        shoot(server, shooter, skeleton, 10, false);
        report("skeleton hit for 10", server, skeleton);
        // These 80 ticks, with the 10 ticks before the skeleton shot, put the m_213877_() check
        // below 90 ticks after the kill, well past the 20 ticks its message names.
        tick(server, 80);
        report("80 ticks later, gibs settled", server, skeleton);
        System.out.println("zombie removed 20 ticks after its death: " + zombie.m_213877_());

        // The fresh zombie gets one tick, and the gib count is taken after that tick and just
        // before the shot, so the difference printed next covers the gibs made by this one hit.
        Mob target = spawn(server, EntityType.f_20501_, -3.5, 1, 5.5);
        server.tick();
        int before = server.m_45976_(GibChunkEntity.class, everywhere()).size();
        shoot(server, shooter, target, 40, false);
        // The print sets the gibs spawned against GIB_GLOBAL_PER_TICK, so it shows whether the 20
        // asked for were held back by that setting.
        System.out.println("burst: a hit for 40 asks for 20 gibs; spawned this tick: "
                + (server.m_45976_(GibChunkEntity.class, everywhere()).size() - before) + " (gibs.globalPerTick "
                + GoreSettings.GIB_GLOBAL_PER_TICK.get() + ")");
        server.tick();
        int placed = 0;
        // The twenty calls form a 5 by 4 grid with a spacing of three blocks: column i % 5 and row
        // i / 5. For example, i = 7 gives support (-1, 0, -4) and hit point (-0.5, 1, -3.5). Every
        // call passes UP, false and colour (158, 16, 12), and placed counts only the calls that
        // return true.
        for (int i = 0; i < 20; i++)
            if (BloodSplatEntity.place(server, new BlockPos(-7 + (i % 5) * 3, 0, -7 + (i / 5) * 3), Direction.UP,
                    new Vec3(-6.5 + (i % 5) * 3, 1, -6.5 + (i / 5) * 3), false, 158, 16, 12)) placed++;
        // The age-0 filter counts every splat made in the current tick, whatever made it, and the
        // print sets that total against SPLAT_MAX_PER_TICK.
        System.out.println("20 splats asked in one tick: " + placed + " placed; splats made this tick in all: "
                + server.m_45976_(BloodSplatEntity.class, everywhere()).stream().filter(s -> s.getAge() == 0).count()
                + " (splats.maxPerTick " + GoreSettings.SPLAT_MAX_PER_TICK.get() + ")");
        tick(server, 400);
        report("400 ticks later, past the gibs' lifetime", server, target);

        System.out.println();
        System.out.println("== 3. Bloody footprints ==");
        // The pool's centre (-9.5, 1, -9.5) is exactly where the walker spawns next, and its
        // colour (90, 140, 30) is the one the footprints below are printed beside.
        BloodPoolEntity.place(server, new BlockPos(-10, 0, -10), new Vec3(-9.5, 1, -9.5), 90, 140, 30);
        Mob walker = spawn(server, EntityType.f_20501_, -9.5, 1, -9.5);
        walker.m_146922_(-90);
        tick(server, 3);
        System.out.println("a zombie stands in a pool coloured (90, 140, 30), then walks 3 blocks east over 30 ticks");
        // Splats already present, including those from section 2, go into seen first, so only
        // splats that appear during the walk get printed.
        java.util.Set<BloodSplatEntity> seen = new java.util.HashSet<>(server.m_45976_(BloodSplatEntity.class, everywhere()));
        int last = 0;
        // For t up to 30, x is set to -9.5 + t * 0.1, which reaches -6.5 at t 30, three blocks
        // from the pool centre. After that each tick adds 0.1 to the current x, so at t 90 the
        // walker stands at -0.5, still west of the wall at x 2.
        for (int t = 1; t <= 90; t++) {
            if (t <= 30) walker.m_6034_(-9.5 + t * 0.1, 1, -9.5);
            else walker.m_6034_(walker.m_20185_() + 0.1, 1, -9.5);
            tick(server, 1);
            for (BloodSplatEntity s : server.m_45976_(BloodSplatEntity.class, everywhere()))
                if (seen.add(s) && (last = t) > 0)
                    System.out.printf("  tick %d: footprint at (%.2f, %.3f, %.2f) rotation %d colour (%d, %d, %d) variant %d%n", t,
                            s.m_20185_(), s.m_20186_(), s.m_20189_(), s.getRotation(), s.getBloodR(), s.getBloodG(), s.getBloodB(), s.getVariant());
            if (t == 30) System.out.println("  -- 3 blocks walked; it keeps walking on clean floor");
        }
        // Only variant 9 splats are counted here, the ones this section prints as footprints; last
        // is the tick after which no new splat appeared.
        System.out.println("  footprints in all: " + server.m_45976_(BloodSplatEntity.class, everywhere()).stream()
                .filter(s -> s.getVariant() == 9).count() + "; the feet dried 50 ticks after leaving the pool: none after tick "
                + last + " though it walked on to tick 90");

        System.out.println();
        System.out.println("== 4. Blood decal blocks, on both sides ==");
        // Placing on the WEST face of the wall block (2, 1, 5) puts the decal in the cell beside
        // that face, (1, 1, 5), which m_121945_(WEST) gives. ClientSyncTest confirms the same
        // layout for (2, 1, 0) and cell (1, 1, 0).
        BlockPos wall = new BlockPos(2, 1, 5);
        boolean ok = BloodDecalBlock.place(server, wall, Direction.WEST, new Vec3(1.99, 1.7, 5.2), false, 40, 200, 90);
        BlockPos cell = wall.m_121945_(Direction.WEST);
        System.out.println("placed on the wall's west face with colour (40, 200, 90): " + ok);
        // decal() reads the block entity on each level, so the server and client lines can be
        // compared field by field.
        System.out.println("  server: " + decal(server, cell));
        System.out.println("  client: " + decal(client, cell));
        // The supporting wall block is replaced with f_50016_, and the cell's state is then
        // printed on both levels to show what became of the decal.
        server.m_7731_(wall, Blocks.f_50016_.m_49966_(), 3);
        System.out.println("wall block broken: decal on server " + server.m_8055_(cell) + ", on client " + client.m_8055_(cell));
        BlockPos floorCell = new BlockPos(-2, 1, 8);
        // This place overload takes no colour. The support is the block below floorCell, from
        // m_7495_(), with face UP and hit (-1.8, 1.0, 8.3).
        BloodDecalBlock.place(server, floorCell.m_7495_(), Direction.UP, new Vec3(-1.8, 1.0, 8.3), false);
        System.out.println("placed on the floor: server " + decal(server, floorCell) + "; client " + decal(client, floorCell));
        int ticks = 0;
        // Ticks until neither level has a block entity at the cell, so ticks ends up as the
        // decal's lifetime. The loop has no limit and would not end if the decal stayed.
        while (server.m_7702_(floorCell) != null || client.m_7702_(floorCell) != null) {
            tick(server, 1);
            ticks++;
        }
        System.out.println("  gone on both sides after " + ticks + " ticks: server " + server.m_8055_(floorCell) + ", client " + client.m_8055_(floorCell));
        // Support (2, 1, 7) with face UP puts the cell at (2, 2, 7). The room loop filled that
        // cell, because x is 2 and y 2 lies within 1 to 2, so the printed result is the answer for
        // an occupied cell.
        System.out.println("one in front of a solid block (the wall above x 2, y 1, z 7): "
                + BloodDecalBlock.place(server, new BlockPos(2, 1, 7), Direction.UP, new Vec3(2.5, 2, 7.5), false));

        System.out.println();
        System.out.println("== 5. The client draws the gore ==");
        // The victim is set to 100 and hit once for 20, so the kill event is not posted. Its gibs
        // and splats have 15 ticks to reach the client before the frame is drawn.
        Mob victim = spawn(server, EntityType.f_20501_, 8.5, 1, -8.5);
        victim.m_21153_(100);
        shoot(server, shooter, victim, 20, false);
        tick(server, 15);
        // The red floor decal at (6, 0, -6) is the only decal block left in the world at this
        // point, so the blood_decal_ filter below picks out just its quad.
        BloodDecalBlock.place(server, new BlockPos(6, 0, -6), Direction.UP, new Vec3(6.4, 1, -5.7), false, 120, 10, 10);
        MultiBufferSource.BufferSource frame = new MultiBufferSource.BufferSource();
        // One frame of the level renderer is drawn for the client level into a fresh BufferSource,
        // whose vertices() map keeps the vertices by render type.
        Minecraft.m_91087_().f_91060_.renderLevel(client, 0.0F, frame);
        Map<String, int[]> byTexture = new TreeMap<>();
        // Vertices are summed under a key made of the render type's name and texture; the TreeMap
        // prints these keys in sorted order.
        frame.vertices().forEach((type, vertices) -> byTexture.computeIfAbsent(type.name() + " " + type.texture(), k -> new int[2])[0] += vertices.size());
        byTexture.forEach((type, n) -> System.out.println("  " + type + ": " + n[0] + " vertices"));
        // get(0) and get(1) are read below without a check, so the decal must have given at least
        // two vertices.
        List<MultiBufferSource.Vertex> decal = frame.vertices().entrySet().stream()
                .filter(e -> String.valueOf(e.getKey().texture()).contains("blood_decal_")).flatMap(e -> e.getValue().stream()).toList();
        // The centre is the mean of the decal's vertices and is printed beside the hit at (6.40,
        // 1.00, -5.70). The side is the horizontal distance between the first two vertices and is
        // printed beside the scale of the server block entity in the cell above the support, (6,
        // 1, -6).
        System.out.printf("  the floor decal hit at (6.40, 1.00, -5.70): quad centre (%.3f, %.3f, %.3f), corner heights %s, side %.3f of scale %.3f%n",
                decal.stream().mapToDouble(MultiBufferSource.Vertex::x).average().orElse(0),
                decal.stream().mapToDouble(MultiBufferSource.Vertex::y).average().orElse(0),
                decal.stream().mapToDouble(MultiBufferSource.Vertex::z).average().orElse(0),
                decal.stream().map(v -> String.format("%.3f", v.y())).toList(),
                Math.hypot(decal.get(1).x() - decal.get(0).x(), decal.get(1).z() - decal.get(0).z()),
                ((BloodDecalBlockEntity) server.m_7702_(new BlockPos(6, 1, -6))).getScale());
        // subList(0, 3) needs at least three gibs on the client and throws otherwise. The model
        // name is gib_bone_ for BONE and gib_meat_ for any other kind, followed by floorMod(seed
        // >> 4, 3) + 1, which is always 1, 2 or 3. Seed 99 gives 99 >> 4 = 6 and floorMod 0, so
        // suffix 1; seed -5 gives -1 and floorMod 2, so suffix 3.
        for (GibChunkEntity g : client.m_45976_(GibChunkEntity.class, everywhere()).subList(0, 3))
            System.out.println("  a " + g.getKind() + " gib (seed " + g.getSeed() + ") draws "
                    + GibModelLoader.get((g.getKind() == GibChunkEntity.Kind.BONE ? "gib_bone_" : "gib_meat_")
                    + (Math.floorMod(g.getSeed() >> 4, 3) + 1)).size() + " model quads");
        // The target directory must exist before writeToFile writes into it. Each name is looked
        // up under minecraft:dynamic/taczgore/ and cast to DynamicTexture, so the texture manager
        // must already hold a DynamicTexture there.
        java.nio.file.Files.createDirectories(Path.of("target"));
        for (String name : new String[] { "blood_splat_0_1", "blood_splat_8_1", "blood_splat_9_1", "blood_pool_1" }) {
            DynamicTexture texture = (DynamicTexture) Minecraft.m_91087_().m_91097_()
                    .m_118506_(new ResourceLocation("minecraft", "dynamic/taczgore/" + name));
            texture.m_117991_().writeToFile(Path.of("target", name + ".png"));
            System.out.println("  saved target/" + name + ".png");
        }

        System.out.println();
        System.out.println("== 6. Wounds on the skin ==");
        // The gunner stands six blocks from the target along z, at -6.5 against -12.5. With 100
        // set, the hits of 10, 14 and 20 total 44, so the kill event is never posted and all three
        // wounds stay on a living mob.
        Mob front = spawn(server, EntityType.f_20501_, -8.5, 1, -12.5);
        front.m_21153_(100);
        Player gunner = new Player(server);
        gunner.m_6034_(-8.5, 1, -6.5);
        shoot(server, gunner, front, 10, false);
        shoot(server, gunner, front, 14, true);
        shoot(server, gunner, front, 20, false);
        // A single tick of both levels comes before the client copy is looked up by the server
        // entity's m_19879_() value.
        tick(server, 1);
        Mob copy = (Mob) client.m_6815_(front.m_19879_());
        // The renderer is cast unchecked to HumanoidMobRenderer. Its m_7200_() model is reused
        // below for WoundUV and for GoreSkinPainter on the zombie villager.
        HumanoidMobRenderer<Mob> zombieRenderer = (HumanoidMobRenderer<Mob>) Minecraft.m_91087_().f_91060_.getRenderer(copy);
        MultiBufferSource.BufferSource mobFrame = new MultiBufferSource.BufferSource();
        // The copy is rendered once at FULL_BRIGHT into its own buffer, so the printed render
        // types are only what this renderer and its added layers drew.
        zombieRenderer.m_7392_(copy, 0, 0, new PoseStack(), mobFrame, LevelRenderer.FULL_BRIGHT);
        mobFrame.vertices().forEach((type, vertices) -> System.out.println("  " + type + ": " + vertices.size() + " vertices"));
        // Wounds come from the client's WoundGallery at the client level's m_46467_() time, not
        // from the server's WoundBook. locate must return at least three floats. Indexes 1 and 2
        // are scaled by 64 to a pixel on a 64 by 64 skin, so 0.25 and 0.5 would print (16.0,
        // 32.0); index 0 is not printed.
        for (BulletWound w : WoundGallery.forEntity(copy.m_19879_(), client.m_46467_())) {
            float[] uv = WoundUV.locate(zombieRenderer.m_7200_(), copy, w.lx(), w.ly(), w.lz(), 0, w.shotYaw());
            System.out.printf("  %s wound at (%.2f, %.2f, %.2f): skin pixel (%.1f, %.1f) of 64x64%n", w.region(), w.lx(), w.ly(), w.lz(),
                    uv[1] * 64, uv[2] * 64);
        }
        // The torn texture is named taczgore:dynamic/torn_ plus the copy's m_19879_() value. The
        // object is kept so that its isClosed() can be read after the reload.
        ResourceLocation torn = new ResourceLocation("taczgore", "dynamic/torn_" + copy.m_19879_());
        DynamicTexture tornTexture = (DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(torn);
        tornTexture.m_117991_().writeToFile(Path.of("target", "torn_" + copy.m_19879_() + ".png"));
        System.out.println("  saved target/torn_" + copy.m_19879_() + ".png");

        // example/pack is copied into target/example-pack and the copy is added as a resource
        // pack, so the later deletions touch only the copy.
        Path pack = Path.of("target", "example-pack");
        copyTree(Path.of("example", "pack"), pack);
        Minecraft.m_91087_().m_91098_().addPack(pack);
        ResourceLocation villagerSkin = new ResourceLocation("minecraft", "textures/entity/zombie_villager/zombie_villager.png");
        Mob villager = spawn(server, EntityType.f_20530_, -10.5, 1, -12.5);
        Mob villagerCopy = (Mob) client.m_6815_(villager.m_19879_());
        // The skin is resolved once before any wound and again after a hit of 10, so the two
        // printed locations show what a wound changes.
        System.out.println("  zombie villager, unwounded: " + GoreSkinPainter.resolve(villagerCopy, villagerSkin, zombieRenderer.m_7200_()));
        villager.m_21153_(100);
        shoot(server, gunner, villager, 10, false);
        ResourceLocation resolved = GoreSkinPainter.resolve(villagerCopy, villagerSkin, zombieRenderer.m_7200_());
        // The pixel m_84985_(0, 0) of the resolved texture is printed in hex; that value is how
        // the print tells which variant was painted over.
        System.out.println("  zombie villager, wounded: " + resolved + ", painted over the variant of colour "
                + Integer.toHexString(((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(resolved)).m_117991_().m_84985_(0, 0)));
        // Variant files 2 and 3 are deleted from the copied pack. RandomSkin.pick is then asked
        // before and after reloadResources, to show that an earlier pick is served until the
        // reload.
        for (Path variant : List.of(pack.resolve("assets/minecraft/optifine/random/entity/zombie_villager/zombie_villager2.png"),
                pack.resolve("assets/minecraft/optifine/random/entity/zombie_villager/zombie_villager3.png"))) Files.delete(variant);
        villager.m_21153_(0);
        System.out.println("  variant files deleted; before a reload the cached pick stands: "
                + RandomSkin.pick(villagerCopy, villagerSkin));
        integrated.reloadResources();
        System.out.println("  after a reload: torn texture closed " + tornTexture.isClosed() + ", skin pick "
                + RandomSkin.pick(villagerCopy, villagerSkin));

        System.out.println();
        System.out.println("== 7. The settings screen ==");
        // The settings section runs last and reuses the loader, the server level and the gunner
        // from above.
        settingsScreen(loader, server, gunner);
    }

    /**
     * Opens the settings screen with a key press, prints each page, turns gibs off, types into two
     * fields, saves and closes. It then reopens the screen from the Mods list and leaves it with a
     * key. Every button is found by exact label text through press, so a changed label or page
     * order makes it throw.
     */
    private static void settingsScreen(ModLoader loader, ServerLevel server, Player gunner) throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        // A zombie set to 100 and hit for 20 stays alive and leaves gibs, so the counts around the
        // Gibs Enabled toggle have gibs to lose.
        Mob mob = spawn(server, EntityType.f_20501_, -12.5, 1, -12.5);
        mob.m_21153_(100);
        shoot(server, gunner, mob, 20, false);
        System.out.println("key G pressed");
        // Both a KeyMapping click and a Forge InputEvent.Key are sent for key 71, which the print
        // calls G. The screen is then read from mc.f_91080_, so it is whatever that input opened.
        KeyMapping.click(71);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(71));
        Screen screen = mc.f_91080_;
        // Each page is rendered into a fresh GuiGraphics, so drawn() holds only that page's text.
        // The > button is pressed after pages 1 to 4 only, which leaves the screen on page 5.
        for (int page = 1; page <= 5; page++) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, 0, 0, 0);
            System.out.println("  page " + page + " widgets: " + screen.widgets().stream().map(GoreExample::widget).toList());
            System.out.println("  page " + page + " text: " + graphics.drawn().stream().map(GuiGraphics.Text::text).toList());
            if (page < 5) press(screen, ">");
        }
        // One more > from page 5. The Gibs Enabled button pressed next must be on the page this
        // lands on, because press throws when no button has that exact label.
        press(screen, ">");
        int serverGibs = server.m_45976_(GibChunkEntity.class, everywhere()).size();
        int clientGibs = mc.f_91073_.m_45976_(GibChunkEntity.class, everywhere()).size();
        // The server count is read again right after the press and once more after
        // mc.m_91092_().runTasks(). The print lines these up with the client counts, so it shows
        // whether the server's gibs go at once or only when the queued tasks run.
        press(screen, "Gibs Enabled (shader fix): ON");
        int serverGibsBefore = server.m_45976_(GibChunkEntity.class, everywhere()).size();
        mc.m_91092_().runTasks();
        System.out.println("  Gibs Enabled turned off: gibs on the client " + clientGibs + " -> "
                + mc.f_91073_.m_45976_(GibChunkEntity.class, everywhere()).size() + "; on the server " + serverGibs + " -> "
                + serverGibsBefore + " until the server thread runs its tasks, then "
                + server.m_45976_(GibChunkEntity.class, everywhere()).size());
        // Three more > presses reach the page with the Gravity and Particle Mult edit boxes. The
        // boxes are found by their m_6035_() text, and a box with any other label is left alone.
        press(screen, ">");
        press(screen, ">");
        press(screen, ">");
        for (var widget : screen.widgets())
            if (widget instanceof EditBox box && box.m_6035_().getString().equals("Gravity")) box.type("2.5");
            else if (widget instanceof EditBox box && box.m_6035_().getString().equals("Particle Mult")) box.type("abc");
        System.out.println("  typed 2.5 into Gravity and abc into Particle Mult; Save, then Done");
        // Save comes before Done. The config lines read next show what was written for gibEnabled,
        // gravityMultiplier and particleCountMultiplier, including what became of the typed abc.
        press(screen, "Save");
        press(screen, "Done");
        System.out.println("  screen now: " + mc.f_91080_);
        for (String line : Files.readAllLines(Path.of("config/taczgore-common.toml")))
            if (line.matches("\\s*(gibEnabled|gravityMultiplier|particleCountMultiplier) = .*"))
                System.out.println("  config: " + line.trim());
        // The Mods list is built from the loader's context, and its Config button opens this mod's
        // screen. m_7933_ is then sent key 256, which the print calls Escape, and the m_96636_()
        // of the screen shown afterwards is printed.
        mc.m_91152_(new ModListScreen(loader.context()));
        Screen mods = mc.f_91080_;
        press(mods, "Config");
        System.out.println("  from the Mods screen's Config button: " + mc.f_91080_.getClass().getSimpleName());
        mc.f_91080_.m_7933_(256, 0, 0);
        System.out.println("  Escape: back to " + mc.f_91080_.m_96636_());
    }

    /**
     * An EditBox prints as [label: m_94155_() value]. Any other widget is cast to Button, so a
     * widget of another type throws ClassCastException.
     */
    private static String widget(Object widget) {
        if (widget instanceof EditBox box) return "[" + box.m_6035_().getString() + ": " + box.m_94155_() + "]";
        return "(" + ((Button) widget).m_6035_().getString() + ")";
    }

    /**
     * Clicks the first Button whose text equals label exactly and stops there, so only one button
     * is pressed even if two share a label. With no match, the exception names the missing label.
     */
    private static void press(Screen screen, String label) {
        for (var widget : screen.widgets())
            if (widget instanceof Button button && button.m_6035_().getString().equals(label)) {
                button.m_5691_();
                return;
            }
        throw new IllegalStateException("no button " + label);
    }

    /**
     * Files.walk lists a directory before its contents, so each folder exists before files are
     * copied into it. The root maps to to itself through the empty relative path. The relative
     * path goes through toString before resolve, and REPLACE_EXISTING lets a second run overwrite
     * an earlier copy.
     */
    private static void copyTree(Path from, Path to) throws java.io.IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            for (Path f : files.toList()) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Compares a few visual fields per type: kind, R, bloodR and size for gibs; bloodR, bloodG,
     * face and variant for splats; all three blood channels for pools. A pair of mixed types, or
     * of any other entity type, gives false.
     */
    private static boolean sameLook(Entity e, Entity copy) {
        if (e instanceof GibChunkEntity g && copy instanceof GibChunkEntity c)
            return g.getKind() == c.getKind() && g.getR() == c.getR() && g.getBloodR() == c.getBloodR() && g.getSize() == c.getSize();
        if (e instanceof BloodSplatEntity g && copy instanceof BloodSplatEntity c)
            return g.getBloodR() == c.getBloodR() && g.getBloodG() == c.getBloodG() && g.m_6350_() == c.m_6350_() && g.getVariant() == c.getVariant();
        return e instanceof BloodPoolEntity g && copy instanceof BloodPoolEntity c
                && g.getBloodR() == c.getBloodR() && g.getBloodG() == c.getBloodG() && g.getBloodB() == c.getBloodB();
    }

    /**
     * Works on either level. It returns no decal when the cell has no BloodDecalBlockEntity, and
     * prints the block state first so a difference in facing shows too.
     */
    private static String decal(Level level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof BloodDecalBlockEntity d)) return "no decal";
        return String.format("%s offsets (%.3f, %.3f) colour (%d, %d, %d) life %d/%d rotation %d scale %.2f variant %d",
                level.m_8055_(pos), d.getOffsetU(), d.getOffsetV(), d.getBloodR(), d.getBloodG(), d.getBloodB(), d.getLife(),
                d.getMaxLife(), d.getRotation(), d.getScale(), d.getVariant());
    }

    /**
     * The caller gets the same object that m_7967_ added to the level, so later m_21153_ calls and
     * shots act on the world's mob.
     */
    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T mob = type.m_20615_(level);
        mob.m_6034_(x, y, z);
        mob.m_6853_(true);
        level.m_7967_(mob);
        return mob;
    }

    /** What the gun mod does on a hit: apply the damage, then post its events. */
    private static void shoot(ServerLevel level, Player shooter, LivingEntity victim, float damage, boolean headShot) {
        // Clearing the lists first means the next report lists only what this shot and the ticks
        // after it produced.
        level.particles.clear();
        level.sounds.clear();
        // alive is taken before the damage, so the kill event is posted once: on the hit that
        // takes m_21223_() from above 0 to 0 or below. A further hit on a dead mob posts only the
        // hurt event. Both events pass null as their first argument.
        boolean alive = victim.m_21223_() > 0;
        victim.hurt(damage);
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(null, victim, shooter, damage, headShot));
        if (alive && victim.m_21223_() <= 0)
            MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(null, victim, shooter, damage, headShot));
    }

    /**
     * In each step the server level is ticked before its client, so the client is never ticked
     * ahead of the server.
     */
    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            level.client().tick();
        }
    }

    /**
     * A cube 200 blocks wide around the origin, far larger than the ±16 room, so every entity the
     * example makes lies inside it.
     */
    private static AABB everywhere() { return new AABB(-100, -100, -100, 100, 100, 100); }

    /**
     * Gibs are keyed by kind/state, and fresh ones, with age 0, by kind alone. Splats are grouped
     * by face: UP counts as floor, DOWN as ceiling and any other face as wall. The lists are
     * cleared at the end, so the next report starts empty.
     */
    private static void report(String what, ServerLevel level, LivingEntity mob) {
        System.out.println("-- " + what);
        System.out.println("  wounds held: " + WoundBook.forEntity(mob).stream()
                .map(w -> w.region() + " " + w.severity()).toList());
        Map<String, Integer> gibs = new TreeMap<>(), fresh = new TreeMap<>();
        for (GibChunkEntity g : level.m_45976_(GibChunkEntity.class, everywhere())) {
            gibs.merge(g.getKind() + "/" + g.getState(), 1, Integer::sum);
            if (g.getAge() == 0) fresh.merge(g.getKind().toString(), 1, Integer::sum);
        }
        System.out.println("  new gibs: " + fresh + "; all gibs: " + gibs);
        Map<String, Integer> splats = new TreeMap<>();
        for (BloodSplatEntity s : level.m_45976_(BloodSplatEntity.class, everywhere()))
            splats.merge(s.m_6350_() == Direction.UP ? "floor" : s.m_6350_() == Direction.DOWN ? "ceiling" : "wall", 1, Integer::sum);
        System.out.println("  splats: " + splats);
        System.out.println("  pools: " + level.m_45976_(BloodPoolEntity.class, everywhere()).stream()
                .map(p -> String.format("(%.2f, %.2f, %.2f)", p.m_20185_(), p.m_20186_(), p.m_20189_())).toList());
        Map<String, Integer> particles = new TreeMap<>();
        for (Level.Particle p : level.particles) particles.merge(p.options().id(), 1, Integer::sum);
        System.out.println("  particles: " + particles);
        System.out.println("  sounds: " + level.sounds.stream().map(s -> s.sound().toString()).toList());
        ClientLevel client = level.client();
        // The client list comes from WoundGallery by entity id at the client's m_46467_() time, so
        // it can be compared with the server's WoundBook list printed above.
        System.out.println("  client: wounds for entity " + mob.m_19879_() + ": " + WoundGallery.forEntity(mob.m_19879_(), client.m_46467_())
                .stream().map(w -> w.region() + " " + w.severity()).toList());
        // Each server entity that is not living and has a client copy with the same m_19879_()
        // value adds one to copies, and one to same when sameLook agrees. copies minus same is
        // therefore the number of copies that differ.
        int copies = 0, same = 0;
        for (Entity e : level.entities()) {
            Entity copy = client.m_6815_(e.m_19879_());
            if (copy == null || e instanceof LivingEntity) continue;
            copies++;
            if (sameLook(e, copy)) same++;
        }
        System.out.println("  client copies of gibs, splats and pools: " + copies + ", with the server's kind, colour and face: " + same);
        // Only the first client pool found, if any, has its colour printed.
        client.m_45976_(BloodPoolEntity.class, everywhere()).stream().findFirst().ifPresent(p -> System.out.println(
                "  a client pool's colour: (" + p.getBloodR() + ", " + p.getBloodG() + ", " + p.getBloodB() + ")"));
        level.particles.clear();
        level.sounds.clear();
    }
}
