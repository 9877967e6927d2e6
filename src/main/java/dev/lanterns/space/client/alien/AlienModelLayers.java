/*
 * Builds the part trees for four alien creature models and gives each one a layer id. Each static
 * method creates a new mesh, adds boxes and child parts under its root, and returns a layer
 * definition that wraps the mesh with a fixed texture-sheet size, so every call returns a separate
 * definition. A child part's pose is relative to its parent. A part under the body therefore
 * follows any body rotation, while a part added straight to the root does not. The four
 * layer-location constants hold one id per species and match the four builder methods by name.
 */
package dev.lanterns.space.client.alien;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only static constants and static builders, and the private constructor at the end prevents
 * any instance from being created.
 */
public final class AlienModelLayers {
    /**
     * Each location combines an id in the lanternsspace namespace with the layer name main, and
     * each species has a different id, so no two species share a layer key.
     */
    public static final ModelLayerLocation VELARI = new ModelLayerLocation(
            new ResourceLocation("lanternsspace", "alien_velari"), "main");

    /**
     * Pairs with korrun(), whose texture sheet is 128 by 64.
     */
    public static final ModelLayerLocation KORRUN = new ModelLayerLocation(
            new ResourceLocation("lanternsspace", "alien_korrun"), "main");

    /**
     * Pairs with ixi(), the only builder here that declares a 64 by 64 sheet.
     */
    public static final ModelLayerLocation IXI = new ModelLayerLocation(
            new ResourceLocation("lanternsspace", "alien_ixi"), "main");

    /**
     * Pairs with lumenid(), whose parts all hang from a part named bell rather than body.
     */
    public static final ModelLayerLocation LUMENID = new ModelLayerLocation(
            new ResourceLocation("lanternsspace", "alien_lumenid"), "main");

    /**
     * Builds a tall humanoid in which every part, legs included, descends from body, so moving or
     * rotating body carries the whole figure. The body pivot is at y -4 and the head is offset a
     * further -4, so the head pivot is at -8 in root space, directly on top of the 4-tall neck
     * box. Angles are in radians. 0.45379 is about 26 degrees, 0.5236 about 30, 0.17453 about 10
     * and 0.24435 about 14, so the side crests pitch further than the centre crest and are yawed
     * and rolled by equal and opposite amounts.
     */
    public static LayerDefinition velari() {
        // A new mesh is made on every call, so returned layer definitions never share parts.
        MeshDefinition mesh = new MeshDefinition();
        // Body is the only direct child of this root here, unlike korrun and ixi, which also add
        // their legs to the root.
        PartDefinition root = mesh.m_171576_();

        /* ---------------------------------------------------------------
         * BODY  (pivot at waist 0, -4, 0)
         * Everything lives inside body. Legs sit at y=+19.
         * --------------------------------------------------------------- */
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(82, 0).m_171481_(-4.0f, 0.0f, -2.5f, 8, 9, 5)      // upper torso
                        .m_171514_(0, 0).m_171481_(-5.0f,  9.0f, -3.0f, 10, 14, 6)     // main abdomen
                        .m_171514_(72, 26).m_171481_(-5.5f, -1.0f, -3.0f, 11,  3, 6)   // shoulder ridge
                        .m_171514_(18, 20).m_171481_(-3.0f, -4.0f, 1.5f,  6,  4, 1)    // back plate
                        .m_171514_(10, 26).m_171481_(-1.0f,  1.0f, -3.2f,  2,  2, 1),  // chest inset
                PartPose.m_171419_(0, -4, 0));

        // NECK
        body.m_171599_("neck",
                CubeListBuilder.m_171558_().m_171514_(10, 20).m_171481_(-1.0f, -4.0f, -1.0f, 2, 4, 2),
                PartPose.m_171419_(0, 0, 0));

        /* ---------------------------------------------------------------
         * HEAD  (pivot at neck 0, -4, 0 → child of body)
         * Cranial vault is tall and narrow.
         * The face protrudes forward (−z).
         * --------------------------------------------------------------- */
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        // UPPER CRANIAL DOME
                        .m_171514_(32, 0).m_171481_(-3.0f, -11.0f, -4.0f,  6, 11,  7)   // dome, tall column
                        // FACE (protrudes past skull face)
                        .m_171514_(18, 25).m_171481_(-2.0f, -2.0f, -4.5f,  4,  2,  1),   // nose bridge
                PartPose.m_171419_(0, -4, 0));

        // CENTRAL CREST
        head.m_171599_("crest",
                CubeListBuilder.m_171558_()
                        .m_171514_(58,  0).m_171481_(-0.5f, -6.0f, -3.0f,  1.0f,  7.0f, 11.0f),
                PartPose.m_171423_(0, -10.0f, 1.0f, -0.45379f, 0, 0));

        // RIGHT CREST
        head.m_171599_("crest_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(108, 0).m_171481_(-0.5f, -4.0f, -2.0f,  1.0f,  5.0f, 8.0f),
                PartPose.m_171423_(-2.5f, -10.0f, 1.0f, -0.5236f, -0.17453f, -0.24435f));

        // LEFT CREST
        head.m_171599_("crest_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(108, 13).m_171481_(-0.5f, -4.0f, -2.0f,  1.0f,  5.0f, 8.0f),
                PartPose.m_171423_(2.5f, -10.0f, 1.0f, -0.5236f, 0.17453f, 0.24435f));

        // RIGHT EAR FIN
        head.m_171599_("fin_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(72, 18).m_171481_(-1.0f, -2.0f, -1.0f, 1, 4, 4),
                PartPose.m_171423_(-3.0f, -5.0f, 0, 0, -0.31416f, 0));

        // LEFT EAR FIN
        head.m_171599_("fin_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 20).m_171481_(0.0f, -2.0f, -1.0f, 1, 4, 4),
                PartPose.m_171423_(3.0f, -5.0f, 0, 0, 0.31416f, 0));

        // RIGHT ARM
        // UPPER ARM (thick upper segment closest to shoulder)
        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 18).m_171481_(-1.5f, -1.0f, -1.5f,  3,  7,  3)
                        // LOWER ARM (thinner, slightly longer)
                        .m_171514_(32, 18).m_171481_(-1.0f,  5.0f, -1.0f,  2, 10,  2),
                PartPose.m_171423_(-5.0f, 1.0f, 0, 0, 0, 0.06981f));

        // LEFT ARM
        body.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 18).m_171481_(-1.5f, -1.0f, -1.5f,  3,  7,  3)
                        .m_171514_(40, 18).m_171481_(-1.0f,  5.0f, -1.0f,  2, 10,  2),
                PartPose.m_171423_(5.0f, 1.0f, 0, 0, 0, -0.06981f));

        // Legs are children of body: pivot 19 px below the body pivot.
        body.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(82, 14).m_171481_(-1.5f,  0.0f, -1.5f,  3,  9,  3),
                PartPose.m_171419_(-2f, 19f, 0));

        // Mirrors right_leg across x, with offset +2 instead of -2 and its own texture offset.
        // Traced: the leg pivot is body y -4 plus 19, which is 15 in root space, and its 9-tall
        // box ends at 24, the same base line korrun's legs reach at 16 plus 8.
        body.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(94, 14).m_171481_(-1.5f,  0.0f, -1.5f,  3,  9,  3),
                PartPose.m_171419_(2f, 19f, 0));

        // The texture size must match the sheet the offsets were laid out on. Example: the right
        // crest at u 108 has width 1 and depth 8, so it takes 2 × (1 + 8) = 18 texels and spans u
        // 108 to 126, inside the 128 width. Its height of 13 texels (8 + 5) is why the left crest
        // starts at v 13.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Builds a heavy-set figure whose body is pitched forward by 0.31416 rad (about 18 degrees)
     * with its pivot at y 6. Head and arms are children of body, so they inherit that pitch. Each
     * arm pitches by -0.31416, which exactly cancels it, so the arms hang with zero net pitch. The
     * head pitches by -0.34907 (about 20 degrees), for a net of about -2 degrees.
     */
    public static LayerDefinition korrun() {
        MeshDefinition mesh = new MeshDefinition();
        // The legs below are added straight to this root, so the forward pitch on body never tilts
        // them.
        PartDefinition root = mesh.m_171576_();

        /* ---------------------------------------------------------------
         * CHASSIS  — stocky humanoid torso, chest-heavy.
         * Barrel-chested, broad-shouldered.
         * --------------------------------------------------------------- */
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        // UPPER TORSO (massive chest)
                        .m_171514_(0, 0).m_171481_(-7.0f, -4.0f, -4.5f, 14, 13, 9)
                        // LOWER ABDOMEN
                        .m_171514_(0, 34).m_171481_(-5.0f, 2.0f, -5.5f, 10,  7, 1)
                        // BACK PLATES
                        .m_171514_(70, 15).m_171481_(-5.0f, -7.0f, 0.0f,  4,  4,  4)
                        .m_171514_(80, 37).m_171481_(1.0f, -6.0f, -1.0f,  5,  3,  5)
                        .m_171514_(112, 27).m_171481_(-2.0f, -8.0f, 2.5f, 4, 3, 3),
                PartPose.m_171423_(0, 6.0f, 1f, 0.31416f, 0, 0));

        /* ---------------------------------------------------------------
         * HEAD  — square-jawed face, chiseled features.
         * --------------------------------------------------------------- */
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        // SKULL
                        .m_171514_(86, 0).m_171481_(-4.0f, -6.0f, -6.0f,  8,  7,  7)
                        // BROW RIDGE
                        .m_171514_(100, 37).m_171481_(-4.5f, -6.5f, -6.5f,  9,  2,  3),
                PartPose.m_171423_(0, -3.0f, -5.5f, -0.34907f, 0, 0));

        // JAW (square, strong)
        head.m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(80, 27).m_171481_(-4.5f,  0.0f, -6.0f,  9,  3,  7)
                        // TUSKS
                        .m_171514_(116, 0).m_171481_(-4.0f, -3.0f, -6.2f,  1,  3,  1)
                        .m_171514_(120, 0).m_171481_(3.0f, -3.0f, -6.2f,  1,  3,  1),
                PartPose.m_171419_(0, 0, -1f));

        /* ---------------------------------------------------------------
         * ARMS  — thick, hyper-muscular, with heavy fists.
         * --------------------------------------------------------------- */
        // RIGHT ARM
        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        // SHOULDER / DELTOID
                        .m_171514_(24, 27).m_171481_(-3.5f, -3.0f, -3.5f,  7,  4,  7)
                        // UPPER ARM
                        .m_171514_(46, 0).m_171481_(-2.5f,  0.0f, -2.5f,  5, 10,  5)
                        // FIST
                        .m_171514_(46, 15).m_171481_(-3.0f,  9.0f, -3.0f,  6,  6,  6),
                PartPose.m_171423_(-8.0f, -1.0f, -1.0f, -0.31416f, 0, 0.10472f));

        // LEFT ARM
        body.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 27).m_171481_(-3.5f, -3.0f, -3.5f,  7,  4,  7)
                        .m_171514_(66,  0).m_171481_(-2.5f,  0.0f, -2.5f,  5, 10,  5)
                        .m_171514_(0, 22).m_171481_(-3.0f,  9.0f, -3.0f,  6,  6,  6),
                PartPose.m_171423_(8.0f, -1.0f, -1.0f, -0.31416f, 0, -0.10472f));

        /* ---------------------------------------------------------------
         * LEGS  — compact, bulked out.
         * --------------------------------------------------------------- */
        // RIGHT LEG (root-level, not a child of the body)
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(86, 14).m_171481_(-2.5f,  0.0f, -2.5f,  5,  8,  5),
                PartPose.m_171419_(-3.5f, 16f, 1));

        // LEFT LEG
        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(106, 14).m_171481_(-2.5f,  0.0f, -2.5f,  5,  8,  5),
                PartPose.m_171419_(3.5f, 16f, 1));

        // Uses the same 128 by 64 sheet as velari. The legs start at y 16 and their 8-tall boxes
        // end at 24 in root space.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Builds a slender figure with four single-segment arms, two flat wings and two-segment legs.
     * Body pitches forward 0.13963 rad (about 8 degrees), and the head, a child of body, pitches
     * back by the same amount, so its net pitch is zero. The abdomen attaches at y 6, just above
     * the 7-tall thorax box's lower face, and pitches a further 0.66323 (about 38 degrees), for
     * about 46 degrees in total.
     */
    public static LayerDefinition ixi() {
        MeshDefinition mesh = new MeshDefinition();
        // Both legs attach to this root, and each carries its shin as a child, so swinging a thigh
        // moves its shin with it. The thigh pitches -0.48869 (about -28 degrees) and the shin
        // +1.01229 (about 58 degrees) relative to it, so the shin's net pitch is about +30
        // degrees.
        PartDefinition root = mesh.m_171576_();

        /* ---------------------------------------------------------------
         * THORAX  — narrow, fragile-looking upper body.
         * Ribcage is compressed (narrow front-to-back).
         * --------------------------------------------------------------- */
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        // CHITINOUS THORAX SHELL
                        .m_171514_(32, 12).m_171481_(-3.0f,  0.0f, -2.0f,  6,  7,  4),
                PartPose.m_171423_(0, 6.0f, 0f, 0.13963f, 0, 0));

        // ABDOMEN (angled back from the lower thorax)
        body.m_171599_("abdomen",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 0).m_171481_(-2.5f, -1.0f, 0.0f,  5,  5,  7),
                PartPose.m_171423_(0, 6.0f, 1.5f, 0.66323f, 0, 0));


        /* ---------------------------------------------------------------
         * HEAD  — large cranium with side eyes.
         * The skull is approximated with a box, the eyes with small side
         * blocks and the mandibles with thin slabs.
         * --------------------------------------------------------------- */
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        // MAIN SKULL DOME
                        .m_171514_(0, 18).m_171481_(-3.0f, -5.0f, -4.0f,  6,  5,  5)
                        // EYES
                        .m_171514_(56, 21).m_171481_(-4.0f, -4.5f, -3.5f,  1,  3,  3)
                        .m_171514_(30, 23).m_171481_(3.0f, -4.5f, -3.5f,  1,  3,  3)
                        // MANDIBLES
                        .m_171514_(46, 23).m_171481_(-2.0f, -1.0f, -5.0f,  1,  2,  1)
                        .m_171514_(10, 28).m_171481_(1.0f, -1.0f, -5.0f,  1,  2,  1),
                PartPose.m_171423_(0, 0, -0.5f, -0.13963f, 0, 0));

        // RIGHT ANTENNA
        head.m_171599_("antenna_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 12).m_171481_(-0.5f, -6.0f, -0.5f,  1,  6,  1)
                        .m_171514_(22, 25).m_171481_(-1.0f, -7.0f, -1.0f,  2,  1,  2),
                PartPose.m_171423_(-1.5f, -5.0f, -2f, -0.48869f, 0, -0.31416f));

        // LEFT ANTENNA
        head.m_171599_("antenna_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 14).m_171481_(-0.5f, -6.0f, -0.5f,  1,  6,  1)
                        .m_171514_(56, 27).m_171481_(-1.0f, -7.0f, -1.0f,  2,  1,  2),
                PartPose.m_171423_(1.5f, -5.0f, -2f, -0.48869f, 0, 0.31416f));


        /* ---------------------------------------------------------------
         * ARMS  — four total: two upper, two lower (like insect pincers).
         * Each arm is a single narrow segment.
         * --------------------------------------------------------------- */
        // RIGHT UPPER ARM
        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 14).m_171481_(-1.0f,  0.0f, -1.0f,  1,  6,  1),
                PartPose.m_171423_(-3.0f, 1.0f, -1.0f, -0.34907f, 0, 0.31416f));

        // LEFT UPPER ARM
        body.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(22, 18).m_171481_(0.0f,  0.0f, -1.0f,  1,  6,  1),
                PartPose.m_171423_(3.0f, 1.0f, -1.0f, -0.34907f, 0, -0.31416f));

        // RIGHT LOWER ARM
        body.m_171599_("right_arm_low",
                CubeListBuilder.m_171558_()
                        .m_171514_(38, 23).m_171481_(-1.0f,  0.0f, -1.0f,  1,  5,  1),
                PartPose.m_171423_(-3.0f, 4.0f, -1.0f, -0.61087f, 0, 0.17453f));

        // LEFT LOWER ARM
        body.m_171599_("left_arm_low",
                CubeListBuilder.m_171558_()
                        .m_171514_(42, 23).m_171481_(0.0f,  0.0f, -1.0f,  1,  5,  1),
                PartPose.m_171423_(3.0f, 4.0f, -1.0f, -0.61087f, 0, -0.17453f));

        /* ---------------------------------------------------------------
         * WINGS  (two flat planes on the back)
         * --------------------------------------------------------------- */
        body.m_171599_("wing_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-0.0f, -2.0f,  0.0f,  0, 10,  8),  // wing face plane
                PartPose.m_171423_(-1.5f, 1.0f, 2f, 0, -0.48869f, -0.20944f));

        // Mirror of wing_right: x is +1.5 instead of -1.5, and yaw and roll are negated. Both wing
        // boxes have zero width in x, so each is a single flat plane 10 high and 8 deep. Each wing
        // takes 2 × (0 + 8) = 16 texels of width, so wing_right covers u 0 to 16, this one u 16 to
        // 32, and the abdomen starts at u 32.
        body.m_171599_("wing_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 0).m_171481_(0.0f, -2.0f,  0.0f,  0, 10,  8),
                PartPose.m_171423_(1.5f, 1.0f, 2f, 0, 0.48869f, 0.20944f));

        /* ---------------------------------------------------------------
         * LEGS  — two spindly legs, each with a thigh and a shin.
         * --------------------------------------------------------------- */
        // RIGHT LEG (root-level)
        PartDefinition rightLeg = root.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 0).m_171481_(-1.0f,  0.0f, -1.0f,  2,  5,  2),
                PartPose.m_171423_(-2f, 13.0f, 0.5f, -0.48869f, 0, 0));

        // RIGHT LEG SEGMENT (shin)
        rightLeg.m_171599_("right_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(26, 18).m_171481_(-0.5f,  0.0f, -0.5f,  1,  6,  1)
                        .m_171514_(46, 26).m_171481_(-1.0f,  5.0f, -2.5f,  2,  1,  3),
                PartPose.m_171423_(0, 5.0f, 0, 1.01229f, 0, 0));

        // LEFT LEG
        PartDefinition leftLeg = root.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 7).m_171481_(-1.0f,  0.0f, -1.0f,  2,  5,  2),
                PartPose.m_171423_(2f, 13.0f, 0.5f, -0.48869f, 0, 0));

        // LEFT LEG SEGMENT (shin)
        leftLeg.m_171599_("left_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 19).m_171481_(-0.5f,  0.0f, -0.5f,  1,  6,  1)
                        .m_171514_(0, 28).m_171481_(-1.0f,  5.0f, -2.5f,  2,  1,  3),
                PartPose.m_171423_(0, 5.0f, 0, 1.01229f, 0, 0));

        // Unlike the other three builders, this sheet is 64 by 64, and the offsets above fit
        // inside it. For example, the eye box at u 56 with width 1 and depth 3 takes 2 × (1 + 3) =
        // 8 texels, ending exactly at the sheet edge, u 64.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Builds a bell-shaped creature with no body or legs. Every part descends from bell, whose
     * pivot is at y 5, so moving bell carries the core, both arms and all eight tendrils. The
     * three bell boxes stack without gaps relative to the pivot: the cap spans y -11 to -9, the
     * dome -9 to -1 and the skirt -1 to 1.
     */
    public static LayerDefinition lumenid() {
        MeshDefinition mesh = new MeshDefinition();
        // Bell is the only part added directly to this root.
        PartDefinition root = mesh.m_171576_();

        /* ---------------------------------------------------------------
         * BELL DOME  — the translucent upper body.
         * --------------------------------------------------------------- */
        PartDefinition bell = root.m_171599_("bell",
                CubeListBuilder.m_171558_()
                        // DOME PEAK (top cap)
                        .m_171514_(48, 15).m_171481_(-4.5f, -11.0f, -4.5f,  9,  2,  9)
                        // OUTER DOME
                        .m_171514_(0, 0).m_171481_(-6.0f,  -9.0f, -6.0f, 12,  8, 12)
                        // SKIRT (lower lip flange)
                        .m_171514_(48, 0).m_171481_(-6.5f,  -1.0f, -6.5f, 13,  2, 13),
                PartPose.m_171419_(0, 5, 0));

        // CORE (small cube inside the dome)
        bell.m_171599_("core",
                CubeListBuilder.m_171558_()
                        .m_171514_(4, 20).m_171481_(-1.5f, -1.5f, -1.5f,  3,  3,  3),
                PartPose.m_171419_(0, -4.5f, 1.5f));

        // The arms start at the skirt's lower face (y 1 under bell) at z -3, pitched by 0.20944
        // rad (about 12 degrees) and rolled by 0.17453 (about 10 degrees).
        bell.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(100, 0).m_171481_(-0.5f,  0.0f, -0.5f,  1,  9,  1),
                PartPose.m_171423_(-3.5f, 1.0f, -3f, -0.20944f, 0, 0.17453f));

        // Mirror of right_arm, with x and roll negated and the next texture column, u 104 instead
        // of 100.
        bell.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(104, 0).m_171481_(-0.5f,  0.0f, -0.5f,  1,  9,  1),
                PartPose.m_171423_(3.5f, 1.0f, -3f, -0.20944f, 0, -0.17453f));

        // TENDRILS  — 8 two-segment filaments hanging below the skirt rim.
        // They are placed manually at fixed positions around the rim.
        PartDefinition t0 = bell.m_171599_("tendril_0",
                CubeListBuilder.m_171558_()
                        .m_171514_(108, 0).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(3.88f, 1.0f, 1.61f));
        // The offset of 7 equals the height of the 7-tall base box, so each tip starts exactly at
        // its base's lower end. Because the tip is a child of the base, any rotation of the base
        // also moves the tip.
        t0.m_171599_("tendril_tip_0",
                CubeListBuilder.m_171558_()
                        .m_171514_(124, 0).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // The tendril bases sit on a circle of radius 4.2 around the bell axis at y 1. 3.88
        // squared plus 1.61 squared is 15.05 + 2.59 = 17.64, whose square root is 4.2, and 1.61 /
        // 3.88 gives an angle of 22.5 degrees. Tendril 0 is at 22.5 degrees, tendril 1 at 67.5,
        // and each later tendril steps another 45 degrees, all inside the skirt's half-width of
        // 6.5.
        PartDefinition t1 = bell.m_171599_("tendril_1",
                CubeListBuilder.m_171558_()
                        .m_171514_(116, 0).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(1.61f, 1.0f, 3.88f));
        // Uses the same tip offset as every other tendril; only the texture offset differs.
        t1.m_171599_("tendril_tip_1",
                CubeListBuilder.m_171558_()
                        .m_171514_(124, 8).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // At 112.5 degrees, this is tendril 1 with the sign of x flipped and z kept.
        PartDefinition t2 = bell.m_171599_("tendril_2",
                CubeListBuilder.m_171558_()
                        .m_171514_(108, 9).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(-1.61f, 1.0f, 3.88f));
        // Column u 124 holds tips 0 to 2, stacked at v 0, 8 and 16. Each 1 by 7 by 1 tip takes 4
        // by 8 texels, so the three tips fill v 0 to 24.
        t2.m_171599_("tendril_tip_2",
                CubeListBuilder.m_171558_()
                        .m_171514_(124, 16).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // At 157.5 degrees, this is tendril 0 with x negated.
        PartDefinition t3 = bell.m_171599_("tendril_3",
                CubeListBuilder.m_171558_()
                        .m_171514_(116, 9).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(-3.88f, 1.0f, 1.61f));
        // This tip's cell spans u 116 to 120 and v 18 to 26, directly below tendril 3's base cell,
        // which ends at v 18.
        t3.m_171599_("tendril_tip_3",
                CubeListBuilder.m_171558_()
                        .m_171514_(116, 18).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // At 202.5 degrees, both coordinates of tendril 0 are negated, giving the point opposite
        // it on the circle.
        PartDefinition t4 = bell.m_171599_("tendril_4",
                CubeListBuilder.m_171558_()
                        .m_171514_(100, 10).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(-3.88f, 1.0f, -1.61f));
        // This cell at u 120 sits beside tip 3's cell at u 116, and each takes 4 texels of width.
        t4.m_171599_("tendril_tip_4",
                CubeListBuilder.m_171558_()
                        .m_171514_(120, 18).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // At 247.5 degrees, this is the point opposite tendril 1.
        PartDefinition t5 = bell.m_171599_("tendril_5",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 15).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(-1.61f, 1.0f, -3.88f));
        // Tip 5 and tip 6 take adjacent 4-wide cells at v 19, u 100 and u 104.
        t5.m_171599_("tendril_tip_5",
                CubeListBuilder.m_171558_()
                        .m_171514_(100, 19).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // At 292.5 degrees, this is the point opposite tendril 2.
        PartDefinition t6 = bell.m_171599_("tendril_6",
                CubeListBuilder.m_171558_()
                        .m_171514_(92, 15).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(1.61f, 1.0f, -3.88f));
        // Sits just right of tip 5's cell, which ends at u 104.
        t6.m_171599_("tendril_tip_6",
                CubeListBuilder.m_171558_()
                        .m_171514_(104, 19).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // At 337.5 degrees, this is the point opposite tendril 3. One more 45-degree step would
        // land back on tendril 0.
        PartDefinition t7 = bell.m_171599_("tendril_7",
                CubeListBuilder.m_171558_()
                        .m_171514_(108, 18).m_171481_(-1.0f,   0.0f, -1.0f,  2,  7,  2),
                PartPose.m_171419_(3.88f, 1.0f, -1.61f));
        // Tip 7 takes the cell at u 0, v 20, ending at u 4, exactly where the core's cell begins,
        // since a 1 by 7 by 1 box needs only 4 texels of width.
        t7.m_171599_("tendril_tip_7",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 20).m_171481_(-0.5f,  0.0f, -0.5f,  1,  7,  1),
                PartPose.m_171419_(0, 7, 0));

        // This is a 128 by 64 sheet. Each 2 by 7 by 2 tendril base takes 8 by 9 texels, so tendril
        // 0 at (108, 0) spans u 108 to 116 and v 0 to 9, and tendril 2 starts at v 9 directly
        // below it.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private AlienModelLayers() {}
}
